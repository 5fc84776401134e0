/*
 * Handles long presses for two kinds of rows, chosen by variant. Variant 0 passes a table string
 * to the TableGridAdapter's onTableLongClick callback; any other value treats the target as a
 * product row. Both branches return true, so the long press is consumed.
 */
package app.pos.ui;

import android.view.View;

import app.stock.ProductViewHolder;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;

public final class LongClickListener implements View.OnLongClickListener {
    public final int variant;
    public final Object target;
    public final Object argument;

    public LongClickListener(int i, Object obj, Object obj2) {
        this.variant = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.variant) {
            case 0:
                ((TableGridAdapter) this.target).onTableLongClick.invoke((String) this.argument);
                return true;
            default:
                ProductViewHolder productViewHolder = (ProductViewHolder) this.target;
                View view2 = (View) this.argument;
                ProductEntity productEntity = productViewHolder.product;
                // A product row fires only if it has a bound product and its view is not already
                // selected; otherwise nothing happens.
                if (productEntity != null && !view2.isSelected()) {
                    productViewHolder.onSelectionChanged.invoke(productEntity, Boolean.TRUE);
                }
                return true;
        }
    }
}
