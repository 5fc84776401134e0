/*
 * One long-click listener serves two adapters, chosen by variant. Variant 0 treats its three
 * objects as a category model, a drawer adapter and a view holder, and any other variant treats
 * them as a support request adapter, a map and a string. The fields are typed Object and cast on
 * every click, so the caller must pass objects that match the variant or the cast throws. Both
 * paths return true, so the long click is always consumed.
 */
package app.pos.ui;

import android.view.View;

import app.support.SupportRequestAdapter;
import app.dispatch.DispatchingFunction;

import java.util.Map;

public final class LongClickDispatcher implements View.OnLongClickListener {
    public final int variant;
    public final Object holder;
    public final Object item;
    public final Object view;

    public LongClickDispatcher(Object obj, Object obj2, Object obj3, int i) {
        this.variant = i;
        this.holder = obj;
        this.item = obj2;
        this.view = obj3;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View it) {
        switch (this.variant) {
            case 0:
                CategoryItemUiModel categoryItemUiModel = (CategoryItemUiModel) this.holder;
                CategoryDrawerAdapter categoryDrawerAdapter = (CategoryDrawerAdapter) this.item;
                CategoryViewHolder2 viewHolder = (CategoryViewHolder2) this.view;
                // The all-categories entry goes to onAllLongClick with the model, and any other
                // entry goes to onItemLongClick with the view holder; a null handler means the
                // click does nothing.
                if (categoryItemUiModel.isAllFilter()) {
                    PosProductEventHandler posProductEventHandler = categoryDrawerAdapter.onAllLongClick;
                    if (posProductEventHandler != null) {
                        posProductEventHandler.invoke(categoryItemUiModel);
                    }
                } else {
                    DispatchingFunction itemActionCallback = categoryDrawerAdapter.onItemLongClick;
                    if (itemActionCallback != null) {
                        itemActionCallback.invoke(viewHolder);
                    }
                }
                return true;
            default:
                SupportRequestAdapter supportRequestAdapter = (SupportRequestAdapter) this.holder;
                Map map = (Map) this.item;
                String str = (String) this.view;
                // A null resourceProvider skips the action, but the event is still reported as
                // handled.
                kotlin.jvm.functions.Function2 actionHandler = supportRequestAdapter.getResourceProvider();
                if (actionHandler != null) {
                    actionHandler.invoke(map, str);
                }
                return true;
        }
    }
}
