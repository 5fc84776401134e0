/*
 * One suspend lambda class serves two screens, chosen by variant: variant 0 binds a product edit
 * form by starting three child coroutines in the given CoroutineScope, and variant 1 renders a
 * SalesHistoryUiState into the sales history views. Each constructor fixes the variant and stores
 * its views in shared fields whose names fit neither screen exactly, so the same field holds
 * different view types per variant. create copies every field into a new instance and keeps its
 * argument in scope, invoke runs that copy through invokeSuspend, and invokeSuspend branches on
 * variant.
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

public final class FragmentBindingCoroutine extends SuspendLambda implements Function2 {
    /**
     * Holds the argument given to create: a CoroutineScope for variant 0 and a SalesHistoryUiState
     * for variant 1. It is written after construction, so it must be set before invokeSuspend
     * reads it.
     */
    public Object scope;
    /**
     * 0 for the product edit screen, 1 for sales history; any value other than 0 takes the sales
     * history path in every switch.
     */
    public final int variant;
    /**
     * A ProductEditFragment in variant 0, the header TextView in variant 1.
     */
    public final Object fragment;
    public final TextView creditLabel;
    public final TextView amountView;
    public final TextView creditTagView;
    /**
     * An EditText in variant 0 and the RecyclerView of today's sales in variant 1, which may be
     * null.
     */
    public final View recyclerView;
    /**
     * An EditText in variant 0 and the SalesHistoryFragment whose adapters receive items in
     * variant 1.
     */
    public final Object extra;
    public final TextView emptyStateView;
    public final View billContainer;
    public final TextView subtotalView;
    public final TextView billCountView;
    /**
     * A List in variant 0, a TextView showing today's cash total in variant 1.
     */
    public final Object extraView;
    public final TextView discountView;
    public final View rowView;
    public final TextView taxView;
    public final View taxRow;
    public final View startDateInput;
    public final View endDateInput;

    /**
     * Variant 0 constructor: the parameter names say which field each view lands in, not what it
     * is, and create rebuilds an instance by passing the fields back in this exact order, so any
     * reordering here must be mirrored there.
     */
    public FragmentBindingCoroutine(ProductEditFragment productEditFragment, EditText creditLabel, EditText amountView, EditText creditTagView, EditText recyclerView, EditText extra, EditText emptyStateView, EditText subtotalView, List extraView, AutoCompleteTextView discountView, AutoCompleteTextView rowView, EditText billCountView, AutoCompleteTextView taxView, ImageView taxRow, TextInputLayout startDateInput, TextInputLayout endDateInput, View billContainer, Continuation continuation) {
        super(2, continuation);
        this.variant = 0;
        this.fragment = productEditFragment;
        this.creditLabel = creditLabel;
        this.amountView = amountView;
        this.creditTagView = creditTagView;
        this.recyclerView = recyclerView;
        this.extra = extra;
        this.emptyStateView = emptyStateView;
        this.subtotalView = subtotalView;
        this.extraView = extraView;
        this.discountView = discountView;
        this.rowView = rowView;
        this.billCountView = billCountView;
        this.taxView = taxView;
        this.taxRow = taxRow;
        this.startDateInput = startDateInput;
        this.endDateInput = endDateInput;
        this.billContainer = billContainer;
    }

    /**
     * Variant 1 constructor: headerView is kept in fragment and salesHistoryFragment in extra, and
     * create casts them back when copying, so the two lists must stay aligned.
     */
    public FragmentBindingCoroutine(View billContainer, View rowView, View taxRow, TextView headerView, TextView creditLabel, TextView amountView, TextView creditTagView, TextView emptyStateView, TextView subtotalView, TextView billCountView, TextView extraView, TextView discountView, TextView taxView, TextView startDateInput, TextView endDateInput, RecyclerView recyclerView, SalesHistoryFragment salesHistoryFragment, Continuation continuation) {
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

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                FragmentBindingCoroutine editCoroutine = new FragmentBindingCoroutine((ProductEditFragment) this.fragment, (EditText) this.creditLabel, (EditText) this.amountView, (EditText) this.creditTagView, (EditText) this.recyclerView, (EditText) this.extra, (EditText) this.emptyStateView, (EditText) this.subtotalView, (List) this.extraView, (AutoCompleteTextView) this.discountView, (AutoCompleteTextView) this.rowView, (EditText) this.billCountView, (AutoCompleteTextView) this.taxView, (ImageView) this.taxRow, (TextInputLayout) this.startDateInput, (TextInputLayout) this.endDateInput, this.billContainer, continuation);
                editCoroutine.scope = value;
                return editCoroutine;
            default:
                FragmentBindingCoroutine salesCoroutine = new FragmentBindingCoroutine(this.billContainer, this.rowView, this.taxRow, (TextView) this.fragment, this.creditLabel, this.amountView, this.creditTagView, this.emptyStateView, this.subtotalView, this.billCountView, (TextView) this.extraView, this.discountView, this.taxView, (TextView) this.startDateInput, (TextView) this.endDateInput, (RecyclerView) this.recyclerView, (SalesHistoryFragment) this.extra, continuation);
                salesCoroutine.scope = value;
                return salesCoroutine;
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        switch (this.variant) {
            case 0:
                FragmentBindingCoroutine editCoroutine = (FragmentBindingCoroutine) create((CoroutineScope) value, (Continuation) continuation);
                Unit editUnit = Unit.INSTANCE;
                editCoroutine.invokeSuspend(editUnit);
                return editUnit;
            default:
                FragmentBindingCoroutine salesCoroutine = (FragmentBindingCoroutine) create((SalesHistoryUiState) value, (Continuation) continuation);
                Unit salesUnit = Unit.INSTANCE;
                salesCoroutine.invokeSuspend(salesUnit);
                return salesUnit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        View endDateInput = this.endDateInput;
        View startDateInput = this.startDateInput;
        View taxRow = this.taxRow;
        TextView taxView = this.taxView;
        View rowView = this.rowView;
        TextView discountView = this.discountView;
        Object extraView = this.extraView;
        TextView billCountView = this.billCountView;
        TextView subtotalView = this.subtotalView;
        TextView creditTagView = this.creditTagView;
        TextView amountView = this.amountView;
        TextView creditLabel = this.creditLabel;
        Object fragment = this.fragment;
        Object extra = this.extra;
        View recyclerView = this.recyclerView;
        TextView emptyStateView = this.emptyStateView;
        switch (variant) {
            case 0:
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // throwOnFailure rethrows if result carries a failure; for a normal start result
                // is Unit and nothing happens.
                ResultKt.throwOnFailure(result);
                CoroutineScope coroutineScope = (CoroutineScope) this.scope;
                // The three coroutine objects, for product fields, date inputs and
                // checkout-related views, are each launched in the same scope;
                // variant 0 then returns Unit without waiting on any of them.
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProductEditCoroutine((ProductEditFragment) fragment, (EditText) creditLabel, (EditText) amountView, (EditText) creditTagView, (EditText) recyclerView, (EditText) extra, (EditText) emptyStateView, (EditText) subtotalView, (List) extraView, (AutoCompleteTextView) discountView, (AutoCompleteTextView) rowView, (EditText) billCountView, (AutoCompleteTextView) taxView, (ImageView) taxRow, null));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShopTaskCoroutine((ProductEditFragment) fragment, (TextInputLayout) startDateInput, (TextInputLayout) endDateInput, null, 5));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CheckoutContinuation((ProductEditFragment) fragment, (EditText) recyclerView, (EditText) amountView, (EditText) billCountView, (AutoCompleteTextView) rowView, (EditText) extra, (AutoCompleteTextView) discountView, this.billContainer, (ImageView) taxRow, null));
                return unit;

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
