/*
 * Starts the customers screen's background work. When invoked in a coroutine scope, it launches
 * three child coroutines into that scope: a CustomersUiBinder that gets every view, and
 * CustomersDataCollector instances with kinds 0 and 1. It then returns at once without waiting for
 * them, so they live and are cancelled with the scope rather than with this lambda.
 */
package app.customers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.datafleepos.ui.customers.CustomersFragment;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import kotlin.Unit;

public final class CustomersStatsCollector extends SuspendLambda implements Function2 {
    public final TextView emailView;
    public final CustomersFragment fragment;
    public final TextView totalView;
    public final RecyclerView listView;
    public final View emptyView;
    public final TextView nameView;
    public final TextView phoneView;
    /**
     * Set by create from its first argument. It must be a CoroutineScope before invokeSuspend
     * runs.
     */
    public Object scope;
    public final TextView balanceView;
    public final View contentView;
    public final View progressView;
    /**
     * Constructor parameter names differ from the fields they fill. For example, the second
     * argument is stored as totalView and the fourth as emptyView.
     */
    public CustomersStatsCollector(CustomersFragment customersFragment, TextView ledgerView, RecyclerView listView, View ledgerRangeText, TextView nameText, TextView phoneView, TextView emailView, TextView balanceView, View contentView, View progressView, Continuation continuation2) {
        super(2, continuation2);
        this.fragment = customersFragment;
        this.totalView = ledgerView;
        this.listView = listView;
        this.emptyView = ledgerRangeText;
        this.nameView = nameText;
        this.phoneView = phoneView;
        this.emailView = emailView;
        this.balanceView = balanceView;
        this.contentView = contentView;
        this.progressView = progressView;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation2) {
        // Copies every view reference into a new instance, so each invocation gets its own lambda
        // bound to the supplied scope.
        CustomersStatsCollector obj = new CustomersStatsCollector(this.fragment, this.totalView, this.listView, this.emptyView, this.nameView, this.phoneView, this.emailView, this.balanceView, this.contentView, this.progressView, continuation2);
        obj.scope = object;
        return obj;
    }

    @Override
    public final Object invoke(Object result, Object continuation2) {
        // Runs the body synchronously on the new instance and always returns Unit, because the
        // body never suspends.
        CustomersStatsCollector collector = (CustomersStatsCollector) create((CoroutineScope) result, (Continuation) continuation2);
        Unit unit = Unit.INSTANCE;
        collector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resultObj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any child coroutine is launched.
        ResultKt.throwOnFailure(resultObj);
        // The binder receives the same views this lambda holds, with kind 0.
        BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (receiver, continuation) -> new CustomersUiBinder(this.fragment, this.totalView, this.listView, this.emptyView, this.nameView, this.phoneView, this.emailView, this.balanceView, this.contentView, this.progressView, 0).start(continuation));
        // The two collectors differ only in kind, 0 and 1, and both run concurrently with the
        // binder.
        BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (receiver, continuation) -> new CustomersDataCollector(this.fragment, 0).start(continuation));
        BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (receiver, continuation) -> new CustomersDataCollector(this.fragment, 1).start(continuation));
        return Unit.INSTANCE;
    }
}
