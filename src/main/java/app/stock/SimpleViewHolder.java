/*
 * Passes the given view to the m2.y1_2 superclass and adds nothing else.
 */
package app.stock;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
