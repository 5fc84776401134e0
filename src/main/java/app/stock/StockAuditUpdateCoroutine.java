/*
 * Drives the stock audit screen from coroutines in two variants fixed at construction. Variant 1
 * receives a CoroutineScope scope and starts four children in it: a StockAuditStatusCollector given every
 * view, then StockAuditLoader with selectors 0, 1 and 2. Variant 0 receives one StockAuditUiState
 * and writes it into the list, counters, filter tabs and apply button. It also opens the stale
 * draft dialog at most once per fragment. Each run goes through create, which copies the views
 * into a fresh instance holding the argument in input, then through invokeSuspend; invoke chains
 * the two.
 */
package app.stock;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.datafleepos.ui.products.StockAuditFragment;
import com.oblelin.pos.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class StockAuditUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The argument of the current run, set by create. It is a StockAuditUiState for variant 0 and
     * a CoroutineScope for variant 1.
     */
    public Object input;
    /**
     * 0 renders state and any other value starts the child coroutines. create passes the variant
     * on, so copies behave the same.
     */
    public final int variant;
    public final StockAuditFragment fragment;
    public final LineItemAdapter itemAdapter;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final TextView progressLabel;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView countedText;
    public final TextView notCountedText;
    public final TextView discrepancyText;
    public final TextView valueText;
    public final TextView allTab;
    public final TextView notCountedTab;
    public final TextView discrepancyTab;
    public final TextView countedTab;
    public final MaterialCardView applyCard;
    public final TextView discrepancySummaryText;
    public final MaterialButton applyButton;

    /**
     * Only stores references. The 2 given to super matches the two parameters of invoke, just as
     * SuggestionsCoroutine passes 3 and ProductEditStateCoroutine 4 for theirs.
     */
    public StockAuditUpdateCoroutine(StockAuditFragment stockAuditFragment, LineItemAdapter lineItemAdapter, RecyclerView recyclerView, View view, TextView textView, ProgressBar progressBar, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, MaterialCardView materialCardView, TextView textView11, MaterialButton materialButton, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.fragment = stockAuditFragment;
        this.itemAdapter = lineItemAdapter;
        this.recyclerView = recyclerView;
        this.emptyView = view;
        this.progressLabel = textView;
        this.progressBar = progressBar;
        this.percentText = textView2;
        this.countedText = textView3;
        this.notCountedText = textView4;
        this.discrepancyText = textView5;
        this.valueText = textView6;
        this.allTab = textView7;
        this.notCountedTab = textView8;
        this.discrepancyTab = textView9;
        this.countedTab = textView10;
        this.applyCard = materialCardView;
        this.discrepancySummaryText = textView11;
        this.applyButton = materialButton;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                MaterialButton materialButton = this.applyButton;
                StockAuditUpdateCoroutine stockAuditUpdateCoroutine = new StockAuditUpdateCoroutine(this.fragment, this.itemAdapter, this.recyclerView, this.emptyView, this.progressLabel, this.progressBar, this.percentText, this.countedText, this.notCountedText, this.discrepancyText, this.valueText, this.allTab, this.notCountedTab, this.discrepancyTab, this.countedTab, this.applyCard, this.discrepancySummaryText, materialButton, continuation, 0);
                stockAuditUpdateCoroutine.input = obj;
                return stockAuditUpdateCoroutine;
            default:
                MaterialButton materialButton2 = this.applyButton;
                StockAuditUpdateCoroutine stockAuditUpdateCoroutine2 = new StockAuditUpdateCoroutine(this.fragment, this.itemAdapter, this.recyclerView, this.emptyView, this.progressLabel, this.progressBar, this.percentText, this.countedText, this.notCountedText, this.discrepancyText, this.valueText, this.allTab, this.notCountedTab, this.discrepancyTab, this.countedTab, this.applyCard, this.discrepancySummaryText, materialButton2, continuation, 1);
                stockAuditUpdateCoroutine2.input = obj;
                return stockAuditUpdateCoroutine2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Casts follow the variant. Anything other than a StockAuditUiState passed to
                // variant 0 throws ClassCastException before any view is touched.
                return ((StockAuditUpdateCoroutine) create((StockAuditUiState) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((StockAuditUpdateCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                StockAuditUiState stockAuditUiState = (StockAuditUiState) this.input;
                boolean z = stockAuditUiState.isDraftStale();
                int i2 = stockAuditUiState.getRemainingCount();
                int i3 = stockAuditUiState.getProgressPercent();
                int i4 = stockAuditUiState.getTotalCount();
                List list = stockAuditUiState.getItems();
                int i5 = stockAuditUiState.getCountedCount();
                int i6 = stockAuditUiState.getDiscrepancyCount();
                StockAuditFragment stockAuditFragment = this.fragment;
                // Ask once whether a stale draft should be continued or reset
                if (z && !stockAuditFragment.injectionPending && stockAuditFragment.isAdded()) {
                    stockAuditFragment.injectionPending = true;
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(stockAuditFragment.requireContext());
                    dialogBuilder.setTitle("Stale Audit Draft");
                    dialogBuilder.setMessage("This stock audit draft was started over 24 hours ago. Would you like to continue with the saved counts or reset and start fresh?");
                    // Continue maps to StockAuditDialogClickListener variant 3, which sets
                    // staleDraftState to false. Reset Draft maps to 4, which falls to that
                    // listener's default and resets the session.
                    dialogBuilder.setPositiveButton("Continue", new StockAuditDialogClickListener(stockAuditFragment, 3));
                    dialogBuilder.setNegativeButton("Reset Draft", new StockAuditDialogClickListener(stockAuditFragment, 4));
                    dialogBuilder.show();
                }
                this.itemAdapter.submitList(list);
                // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the RecyclerView and the
                // empty view shows for each state.
                if (list.isEmpty()) {
                    this.recyclerView.setVisibility(8);
                    this.emptyView.setVisibility(0);
                } else {
                    this.recyclerView.setVisibility(0);
                    this.emptyView.setVisibility(8);
                }
                // For example, countedCount 5, totalCount 20 and progressPercent 25 show "5 of
                // 20", a bar at 25 and "25%". The percent is taken from the state, not worked out
                // from these counts.
                this.progressLabel.setText(i5 + " of " + i4);
                this.progressBar.setProgress(i3);
                this.percentText.setText(i3 + "%");
                this.countedText.setText(String.valueOf(i5));
                this.notCountedText.setText(String.valueOf(i2));
                this.discrepancyText.setText(String.valueOf(i6));
                // valueText is filled with newItemCount as plain digits.
                this.valueText.setText(String.valueOf(stockAuditUiState.getNewItemCount()));
                // The tab labels repeat the state's counts, for example All (20), Not counted
                // (15), Discrepancies (2) and Counted (5).
                this.allTab.setText("All (" + i4 + ")");
                this.notCountedTab.setText("Not counted (" + i2 + ")");
                this.discrepancyTab.setText("Discrepancies (" + i6 + ")");
                this.countedTab.setText("Counted (" + i5 + ")");
                LedgerFilterMode ledgerFilterMode = stockAuditUiState.getSelectedFilter();
                // Both colors are resolved once per state and passed to every styleFilterChip
                // call. Only the call whose tab mode equals selectedFilter gets true, so at most
                // one tab is marked.
                int color = ContextCompat.getColor(stockAuditFragment.requireContext(), R.color.color_dashboard_orange);
                int color2 = ContextCompat.getColor(stockAuditFragment.requireContext(), R.color.color_on_surface_variant);
                StockAuditFragment.styleFilterChip(color, color2, this.allTab, ledgerFilterMode == LedgerFilterMode.ALL);
                StockAuditFragment.styleFilterChip(color, color2, this.notCountedTab, ledgerFilterMode == LedgerFilterMode.NOT_COUNTED);
                StockAuditFragment.styleFilterChip(color, color2, this.discrepancyTab, ledgerFilterMode == LedgerFilterMode.DISCREPANCIES);
                StockAuditFragment.styleFilterChip(color, color2, this.countedTab, ledgerFilterMode == LedgerFilterMode.COUNTED);
                MaterialButton materialButton = this.applyButton;
                // With any discrepancies the apply card shows and the button is enabled. For
                // example, 1 gives "1 product with discrepancies" and "Apply 1 changes" after a
                // line break, and 3 gives "3 products with discrepancies" and "Apply 3 changes".
                if (i6 > 0) {
                    this.applyCard.setVisibility(0);
                    this.discrepancySummaryText.setText(i6 + " " + (i6 == 1 ? "product" : "products") + " with discrepancies");
                    materialButton.setText("Update Stock\nApply " + i6 + " changes");
                    materialButton.setEnabled(true);
                } else {
                    this.applyCard.setVisibility(8);
                    materialButton.setText("Update Stock");
                    // Without discrepancies the card hides and the button reads Update Stock. It
                    // is enabled only once at least one item is counted, so with countedCount 0 it
                    // is disabled.
                    if (i5 > 0) {
                        materialButton.setEnabled(true);
                    } else {
                        materialButton.setEnabled(false);
                    }
                }
                return unit;
            }
            default: {
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                CoroutineScope coroutineScope = (CoroutineScope) this.input;
                StockAuditFragment stockAuditFragment = this.fragment;
                // All four children share the scope given as input. The collector receives every
                // view, and the three loaders differ only by their selectors 0, 1 and 2.
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StockAuditStatusCollector(stockAuditFragment, this.itemAdapter, this.recyclerView, this.emptyView, this.progressLabel, this.progressBar, this.percentText, this.countedText, this.notCountedText, this.discrepancyText, this.valueText, this.allTab, this.notCountedTab, this.discrepancyTab, this.countedTab, this.applyCard, this.discrepancySummaryText, this.applyButton, null, 0));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StockAuditLoader(stockAuditFragment, null, 0));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StockAuditLoader(stockAuditFragment, null, 1));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StockAuditLoader(stockAuditFragment, null, 2));
                return unit;
            }
        }
    }
}
