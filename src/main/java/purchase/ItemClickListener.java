/*
 * Click listener that passes its fixed PurchaseItemEntity to the supplied action. Both kind
 * branches make that same call, so the kind value does not change what happens on a click.
 */
package purchase;

import android.view.View;

import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity;

import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements View.OnClickListener
{
    public final int kind;
    public final PurchaseItemEntity item;
    public final Function1 action;

    public ItemClickListener(Function1 action, PurchaseItemEntity item, int kind)
    {
        this.kind = kind;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View view)
    {
        if ((this.kind) == (0))
        {
            action.invoke(item);
        } else
        {
            action.invoke(item);
        }
    }

}
