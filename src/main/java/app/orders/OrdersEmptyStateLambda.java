/*
 * Two coroutine bodies for the QR orders bottom sheet. Variant 1 takes a scope and passes it to
 * launch with a new OrdersSheetCollector. Variant 0 takes a SheetOrdersState and draws it: the
 * adapter gets the orders and selection, the count and waiting labels are updated, and either the
 * empty view or the list is shown. create copies the sheet and views into a fresh instance of the
 * same variant and stores its argument in L$0 for invokeSuspend to read.
 */
package app.orders;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.pos.R;

import java.util.List;
import java.util.Set;

public final class OrdersEmptyStateLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final View $emptyView;
    public final RecyclerView $list;
    public final TextView $waitingView;
    public final TextView $countView;
    public final int variant;
    public final QrOrdersBottomSheet $fragment;
    public Object L$0;

    public OrdersEmptyStateLambda(QrOrdersBottomSheet qrOrdersBottomSheet, TextView textView, TextView textView2, View view, RecyclerView recyclerView, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.$fragment = qrOrdersBottomSheet;
        this.$countView = textView;
        this.$waitingView = textView2;
        this.$emptyView = view;
        this.$list = recyclerView;
    }

    /**
     * Both variants drop invokeSuspend's result and return unit, so callers see only its effects
     * on the views.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                ((OrdersEmptyStateLambda) create((SheetOrdersState) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            default:
                ((OrdersEmptyStateLambda) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0:
                RecyclerView recyclerView = this.$list;
                OrdersEmptyStateLambda ordersEmptyStateLambda = new OrdersEmptyStateLambda(this.$fragment, this.$countView, this.$waitingView, this.$emptyView, recyclerView, continuation, 0);
                ordersEmptyStateLambda.L$0 = obj;
                return ordersEmptyStateLambda;
            default:
                RecyclerView recyclerView2 = this.$list;
                OrdersEmptyStateLambda ordersEmptyStateLambda2 = new OrdersEmptyStateLambda(this.$fragment, this.$countView, this.$waitingView, this.$emptyView, recyclerView2, continuation, 1);
                ordersEmptyStateLambda2.L$0 = obj;
                return ordersEmptyStateLambda2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        List list;
        String string;
        int i = this.variant;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (i) {
            case 0:
                kotlin.ResultKt.throwOnFailure(obj);
                SheetOrdersState sheetOrdersState = (SheetOrdersState) this.L$0;
                list = sheetOrdersState.orders;
                Set set = sheetOrdersState.selection;
                QrOrdersBottomSheet qrOrdersBottomSheet = this.$fragment;
                ((OrderListAdapter) qrOrdersBottomSheet.adapter.getValue()).submitOrders(list, set);
                // 8 is View.GONE and 0 is View.VISIBLE. An empty list hides the count label;
                // otherwise it shows orders_new_count formatted with the size.
                if (list.isEmpty()) {
                    this.$countView.setVisibility(8);
                } else {
                    this.$countView.setText(qrOrdersBottomSheet.getString(R.string.orders_new_count, list.size()));
                    this.$countView.setVisibility(0);
                }
                if (list.isEmpty()) {
                    string = qrOrdersBottomSheet.getString(R.string.orders_none_waiting);
                } else if (list.size() == 1) {
                    string = qrOrdersBottomSheet.getResources().getQuantityString(R.plurals.orders_waiting, 1, 1);
                } else {
                    Resources resources = qrOrdersBottomSheet.getResources();
                    int size = list.size();
                    string = resources.getQuantityString(R.plurals.orders_waiting, size, list.size());
                }
                this.$waitingView.setText(string);
                // Exactly one of the empty view and the RecyclerView is visible: an empty list
                // shows the empty view, any other list shows the list.
                if (list.isEmpty()) {
                    this.$emptyView.setVisibility(0);
                    this.$list.setVisibility(8);
                } else {
                    this.$emptyView.setVisibility(8);
                    this.$list.setVisibility(0);
                }
                return unit;
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                // The collector gets the same sheet and views in the same order, with null and 0
                // as its last two arguments.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) this.L$0, null, null, new OrdersSheetCollector(this.$fragment, this.$countView, this.$waitingView, this.$emptyView, this.$list, null, 0), 3);
                return unit;
        }
    }
}
