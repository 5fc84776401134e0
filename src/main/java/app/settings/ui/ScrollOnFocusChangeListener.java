/*
 * When a field on the printer setup screen gains focus, this schedules a task to run 100 ms later
 * on the scroll container, passing it the fragment, root view, target view and container. Losing
 * focus does nothing. The delay lets pending layout passes run first.
 * KeyboardPaddingLayoutListener posts the same task with the same arguments.
 */
package app.settings.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;

public final class ScrollOnFocusChangeListener implements View.OnFocusChangeListener {
    public final NestedScrollView scrollContainer;
    public final PrinterSetupFragment fragment;
    public final View rootView;
    public final View targetView;

    public ScrollOnFocusChangeListener(NestedScrollView nestedScrollView, PrinterSetupFragment printerSetupFragment, View view, View view2) {
        this.scrollContainer = nestedScrollView;
        this.fragment = printerSetupFragment;
        this.rootView = view;
        this.targetView = view2;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            PrinterSetupFragment fragment = this.fragment;
            View rootView = this.rootView;
            View targetView = this.targetView;
            NestedScrollView scrollContainer = this.scrollContainer;
            scrollContainer.postDelayed(() -> scrollContainer.smoothScrollTo(0, targetView.getTop()), 100L);
        }
    }
}
