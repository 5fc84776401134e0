/*
 * Passes the given view to the m2.y1_2 superclass and adds nothing else.
 */
package app.stock;

import android.view.View;

public final class SimpleViewHolder extends m2.y1_2 {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
