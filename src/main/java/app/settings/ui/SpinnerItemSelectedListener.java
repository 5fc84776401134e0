/*
 * Re-evaluates the store profile form whenever a spinner choice changes. Both variants behave the
 * same way: a selection calls refreshFormState with the view given at construction, unless the
 * fragment's isRefreshing flag is set. Android also reports programmatic selection changes through
 * onItemSelected, so skipping them while the flag is set keeps selections made during a refresh
 * from starting another one.
 */
package app.settings.ui;

import android.view.View;
import android.widget.AdapterView;

import com.oblelin.datafleepos.ui.settings.StoreProfileFragment;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int variant;
    public final View dependencyView;
    public final StoreProfileFragment fragment;

    public SpinnerItemSelectedListener(StoreProfileFragment storeProfileFragment, View view, int i) {
        this.variant = i;
        this.fragment = storeProfileFragment;
        this.dependencyView = view;
    }

    // Nothing to do when no item is selected
    private final void ignoreNothingSelected(AdapterView adapterView) {}

    private final void ignoreNothingSelectedDefault(AdapterView adapterView) {}

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int variant = this.variant;
        StoreProfileFragment fragment = this.fragment;
        View dependencyView = this.dependencyView;
        switch (variant) {
            case 0:
                if (!fragment.isRefreshing()) {
                    fragment.refreshFormState(dependencyView);
                    return;
                }
                return;
            default:
                if (!fragment.isRefreshing()) {
                    fragment.refreshFormState(dependencyView);
                    return;
                }
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.variant) {
            case 0:
                return;
            default:
                return;
        }
    }
}
