/*
 * Calls the category adapter's onEdit callback with the touched row as soon as a finger goes down
 * on it.
 */
package app.pos.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ActionDownListener implements android.view.View.OnTouchListener {
    public final CategoryViewHolder holder;
    public final CategoryAdapter adapter;

    public ActionDownListener(CategoryAdapter categoryAdapter, CategoryViewHolder categoryViewHolder) {
        this.adapter = categoryAdapter;
        this.holder = categoryViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 is MotionEvent.ACTION_DOWN
        if (motionEvent.getActionMasked() == 0) {
            this.adapter.onEdit.invoke(this.holder);
        }
        // Returning false leaves the event unconsumed, so the view's own click and scroll handling
        // still receive it.
        return false;
    }
}
