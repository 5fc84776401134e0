/*
 * Passes the given view to the RecyclerView.ViewHolder superclass and adds nothing else.
 */
package app.stock;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
