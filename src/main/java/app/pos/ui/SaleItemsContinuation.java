/*
 * Keeps the locals of PosCartViewModel.buildSaleLineItems across suspensions: the source and
 * target collections, an iterator, the current sale item, the view model, the last result and the
 * label. On resume it saves the result and calls buildSaleLineItems again with itself, so the
 * function can continue where it stopped.
 */
package app.pos.ui;

import com.oblelin.datafleepos.data.local.entity.SaleItemEntity;

import suspending.ContinuationImpl;

import java.util.Collection;
import java.util.Iterator;

public final class SaleItemsContinuation extends ContinuationImpl {
    public PosCartViewModel viewModel;
    public Collection source;
    public Iterator iterator;
    public SaleItemEntity item;
    public Collection target;
    public Object result;
    public int label;
    public final PosCartViewModel owner;

    public SaleItemsContinuation(PosCartViewModel posCartViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = posCartViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this object as a resumed call.
        this.label |= Integer.MIN_VALUE;
        return PosCartViewModel.buildSaleLineItems(this.owner, null, this);
    }
}
