/*
 * ArrayAdapter over the given list that draws entries with the item_spinner_dropdown layout and
 * returns a new SuggestionFilter, built with this adapter and 0, on each getFilter call; allItems
 * starts empty.
 */
package app.stock;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.oblelin.pos.R;

import java.util.ArrayList;

public final class FilterableArrayAdapter extends ArrayAdapter<String> {
    public final ArrayList<String> allItems;

    public FilterableArrayAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.item_spinner_dropdown, items);
        this.allItems = new ArrayList<>();
    }

    @Override
    public final Filter getFilter() {
        return new SuggestionFilter(this, 0);
    }
}
