/*
 * OUT OF THE BUILD (README names it): FragmentBindingCoroutine's variant 1, the sales history binding. Nothing
 * builds it: SalesHistoryFragment renders its own state, and its only caller was FragmentCollectorSuspend's
 * variant 1 (FragmentCollectorSuspendUnbuilt.kt), which nothing builds either. Kept as it stood.
 */
package app.stock;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.currency.CurrencyFormatter;
import app.currency.PaymentFormatResult;
import app.pos.ui.ShopTaskCoroutine;
import app.saledetail.DayHeader;
import app.saledetail.SaleRow;
import app.saledetail.SalesHistoryAdapter;
import app.saledetail.SalesHistoryUiState;
import app.util.CompareUtil;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

final class FragmentBindingCoroutineUnbuilt {
    /**
     * Variant 1 constructor: headerView is kept in fragment and salesHistoryFragment in extra, and
     * create casts them back when copying, so the two lists must stay aligned.
     */
    public FragmentBindingCoroutineUnbuilt(View billContainer, View rowView, View taxRow, TextView headerView, TextView creditLabel, TextView amountView, TextView creditTagView, TextView emptyStateView, TextView subtotalView, TextView billCountView, TextView extraView, TextView discountView, TextView taxView, TextView startDateInput, TextView endDateInput, RecyclerView recyclerView, SalesHistoryFragment salesHistoryFragment, Continuation continuation) {
        super(2, continuation);
        this.variant = 1;
        this.fragment = headerView;
        this.creditLabel = creditLabel;
        this.amountView = amountView;
        this.creditTagView = creditTagView;
        this.recyclerView = recyclerView;
        this.extra = salesHistoryFragment;
        this.emptyStateView = emptyStateView;
        this.billContainer = billContainer;
        this.subtotalView = subtotalView;
        this.billCountView = billCountView;
        this.extraView = extraView;
        this.discountView = discountView;
        this.rowView = rowView;
        this.taxView = taxView;
        this.taxRow = taxRow;
        this.startDateInput = startDateInput;
        this.endDateInput = endDateInput;
    }

    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            default:
                FragmentBindingCoroutine salesCoroutine = new FragmentBindingCoroutine(this.billContainer, this.rowView, this.taxRow, (TextView) this.fragment, this.creditLabel, this.amountView, this.creditTagView, this.emptyStateView, this.subtotalView, this.billCountView, (TextView) this.extraView, this.discountView, this.taxView, (TextView) this.startDateInput, (TextView) this.endDateInput, (RecyclerView) this.recyclerView, (SalesHistoryFragment) this.extra, continuation);
                salesCoroutine.scope = value;
                return salesCoroutine;
        }
    }

    public final Object invoke(Object value, Object continuation) {
        switch (this.variant) {
            default:
                FragmentBindingCoroutine salesCoroutine = (FragmentBindingCoroutine) create((SalesHistoryUiState) value, (Continuation) continuation);
                Unit salesUnit = Unit.INSTANCE;
                salesCoroutine.invokeSuspend(salesUnit);
                return salesUnit;
        }
    }

    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            default:
                RecyclerView todayRecycler = (RecyclerView) recyclerView;
                SalesHistoryFragment salesHistoryFragment = (SalesHistoryFragment) extra;
                // salesAdapter is read before throwOnFailure, so salesHistoryFragment must be
                // non-null even when result is a failure.
                SalesHistoryAdapter salesHistoryAdapter = salesHistoryFragment.salesAdapter;
                CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                SalesHistoryUiState salesHistoryUiState = (SalesHistoryUiState) this.scope;
                CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
                String country = salesHistoryUiState.country;
                double todaySplit = salesHistoryUiState.todaySplit;
                double todayCard = salesHistoryUiState.todayCard;
                int todayCount = salesHistoryUiState.todayCount;
                boolean isPremium = salesHistoryUiState.isPremium;
                List items = salesHistoryUiState.items;
                String currencyCode = salesHistoryUiState.currencyCode;
                // The profile is built from the state's country and currency code; its
                // primaryLabel goes to the header and its secondaryLabel to amountView.
                PaymentFormatResult profile = CurrencyFormatter.createProfile(country, currencyCode);
                ((TextView) fragment).setText(profile.primaryLabel);
                // creditLabel and emptyStateView are used without null checks, so both must be
                // present, while the other views are optional.
                creditLabel.setText("Credit");
                if (amountView != null) {
                    amountView.setText(profile.secondaryLabel);
                }
                if (creditTagView != null) {
                    creditTagView.setText("Credit");
                }
                // When todayRecycler is null, all items go to salesAdapter instead of being split.
                if (todayRecycler != null) {
                    // Split the items into today's entries and older ones.
                    long todayStart = CompareUtil.startOfDay(System.currentTimeMillis());
                    ArrayList todayItems = new ArrayList();
                    ArrayList olderItems = new ArrayList();
                    for (Object item : items) {
                        // Headers are matched by dayStart and sale rows by startOfDay of
                        // sale.timestamp, each against todayStart by exact equality; todayStart is
                        // taken once from the current clock.
                        if (item instanceof DayHeader) {
                            if (((DayHeader) item).dayStart == todayStart) {
                                todayItems.add(item);
                            } else {
                                olderItems.add(item);
                            }
                        } else {
                            if (!(item instanceof SaleRow)) {
                                // An item that is neither a DayHeader nor a SaleRow throws NoWhenBranchMatchedException
                                // so the list may hold only these two types.
                                throw new kotlin.NoWhenBranchMatchedException();
                            }
                            if (CompareUtil.startOfDay(((SaleRow) item).sale.timestamp) == todayStart) {
                                todayItems.add(item);
                            } else {
                                olderItems.add(item);
                            }
                        }
                    }
                    salesHistoryFragment.todayAdapter.submitItems(todayItems, isPremium);
                    salesHistoryAdapter.submitItems(olderItems, isPremium);
                    todayRecycler.setVisibility(!todayItems.isEmpty() ? 0 : 8);
                    // An empty items list leaves olderItems empty too, so the empty state shows
                    // exactly when there are no items at all; 0 is VISIBLE and 8 is GONE.
                    emptyStateView.setVisibility(olderItems.isEmpty() && items.isEmpty() ? 0 : 8);
                } else {
                    salesHistoryAdapter.submitItems(items, isPremium);
                    // Without the today list the empty state also needs saleCount to be 0, so a
                    // zero-item list with a non-zero saleCount keeps it hidden.
                    emptyStateView.setVisibility(salesHistoryUiState.saleCount == 0 && items.isEmpty() ? 0 : 8);
                }
                View billContainer = this.billContainer;
                // The summary block is filled only when at least one bill was made today;
                // otherwise it is hidden and its texts keep whatever was set earlier.
                if (todayCount > 0) {
                    if (billContainer != null) {
                        billContainer.setVisibility(0);
                    }
                    if (subtotalView != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        subtotalView.setText(CurrencyFormatter.formatMoney(salesHistoryUiState.todayTotal, currencyCode, country));
                    }
                    if (billCountView != null) {
                        // Pluralises by count: 1 gives 1 bill, 3 gives 3 bills.
                        billCountView.setText(todayCount + " bill" + (todayCount == 1 ? "" : "s"));
                    }
                    // extraView, discountView, taxView, startDateText and endDateText receive
                    // today's cash, UPI, card, split and credit amounts; go by the state field
                    // each one is given, not by the view's name.
                    TextView extraText = (TextView) extraView;
                    if (extraText != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        extraText.setText(CurrencyFormatter.formatMoney(salesHistoryUiState.todayCash, currencyCode, country));
                    }
                    if (discountView != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        discountView.setText(CurrencyFormatter.formatMoney(salesHistoryUiState.todayUpi, currencyCode, country));
                    }
                    if (rowView != null) {
                        // Rows show only above 0.001, so amounts of 0.001 or less count as zero: a
                        // todayCard of 0.0005 hides rowView.
                        rowView.setVisibility(todayCard > 0.001d ? 0 : 8);
                    }
                    if (taxView != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        taxView.setText(CurrencyFormatter.formatMoney(todayCard, currencyCode, country));
                    }
                    if (taxRow != null) {
                        // The split row uses the same 0.001 threshold on todaySplit.
                        taxRow.setVisibility(todaySplit > 0.001d ? 0 : 8);
                    }
                    TextView startDateText = (TextView) startDateInput;
                    if (startDateText != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        startDateText.setText(CurrencyFormatter.formatMoney(todaySplit, currencyCode, country));
                    }
                    TextView endDateText = (TextView) endDateInput;
                    if (endDateText != null) {
                        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                        endDateText.setText(CurrencyFormatter.formatMoney(salesHistoryUiState.todayCredit, currencyCode, country));
                    }
                } else if (billContainer != null) {
                    // With no bills today the summary block is hidden, when present.
                    billContainer.setVisibility(8);
                }
                return unit;
        }
    }
}
