/*
 * One suspend lambda class serves two screens, chosen by variant: variant 0 binds a product edit
 * form by starting three child coroutines in the given CoroutineScope, and variant 1 renders a
 * SalesHistoryUiState into the sales history views. Each constructor fixes the variant and stores
 * its views in shared fields whose names fit neither screen exactly, so the same field holds
 * different view types per variant. create copies every field into a new instance and keeps its
 * argument in scope, invoke runs that copy through invokeSuspend, and invokeSuspend branches on
 * variant.
 * Variant 1 (sales history) is out of the build, in FragmentBindingCoroutineUnbuilt.java: nothing builds it.
 */
package app.stock;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import app.pos.ui.ShopTaskCoroutine;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.google.android.material.textfield.TextInputLayout;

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

public final class FragmentBindingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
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

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                FragmentBindingCoroutine editCoroutine = new FragmentBindingCoroutine((ProductEditFragment) this.fragment, (EditText) this.creditLabel, (EditText) this.amountView, (EditText) this.creditTagView, (EditText) this.recyclerView, (EditText) this.extra, (EditText) this.emptyStateView, (EditText) this.subtotalView, (List) this.extraView, (AutoCompleteTextView) this.discountView, (AutoCompleteTextView) this.rowView, (EditText) this.billCountView, (AutoCompleteTextView) this.taxView, (ImageView) this.taxRow, (TextInputLayout) this.startDateInput, (TextInputLayout) this.endDateInput, this.billContainer, continuation);
                editCoroutine.scope = value;
                return editCoroutine;
            default:
                throw new IllegalStateException("FragmentBindingCoroutine variant " + this.variant + " is out of the build (FragmentBindingCoroutineUnbuilt.java)");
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
                throw new IllegalStateException("FragmentBindingCoroutine variant " + this.variant + " is out of the build (FragmentBindingCoroutineUnbuilt.java)");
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
                throw new IllegalStateException("FragmentBindingCoroutine variant " + this.variant + " is out of the build (FragmentBindingCoroutineUnbuilt.java)");
        }
    }
}
