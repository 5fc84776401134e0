/*
 * Runs on every global layout of the printer setup screen and sets the scroll container's bottom
 * padding so content can scroll clear of the soft keyboard. The keyboard height is taken as the
 * gap between the root view's height and the bottom of the visible window frame. When the keyboard
 * is up and the watched input has focus, it also posts the same delayed task that
 * ScrollOnFocusChangeListener uses.
 */
package app.settings.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;

public final class KeyboardPaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Bottom padding applied whenever the keyboard is judged hidden.
     */
    public final int bottomPadding;
    public final EditText focusedInput;
    public final PrinterSetupFragment fragment;
    public final NestedScrollView scrollContainer;
    public final View targetView;
    public final View rootView;

    public KeyboardPaddingLayoutListener(PrinterSetupFragment printerSetupFragment, View view, NestedScrollView nestedScrollView, EditText editText, int i, View view2) {
        this.fragment = printerSetupFragment;
        this.rootView = view;
        this.scrollContainer = nestedScrollView;
        this.focusedInput = editText;
        this.bottomPadding = i;
        this.targetView = view2;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // Layout callbacks can still arrive after the fragment is detached, and getResources below
        // needs an attached fragment.
        if (this.fragment.isAdded()) {
            Rect rect = new Rect();
            this.rootView.getWindowVisibleDisplayFrame(rect);
            int height = this.rootView.getRootView().getHeight();
            // Example: a root height of 2000 px and a visible bottom of 1200 give 800, above the
            // 300 px threshold, so the keyboard counts as shown. A bottom of 1950 gives 50, and
            // the saved padding is restored.
            int i = height - rect.bottom;
            // Keyboard is treated as shown once it covers more than 15% of the screen
            if (i <= height * 0.15d) {
                this.scrollContainer.setPadding(this.scrollContainer.getPaddingLeft(), this.scrollContainer.getPaddingTop(), this.scrollContainer.getPaddingRight(), this.bottomPadding);
                return;
            }
            NestedScrollView nestedScrollView = this.scrollContainer;
            // The padding is the keyboard height plus 16 dp; at density 2.5 that is 800 + 40 = 840
            // px, so the last field clears the keyboard with a small margin.
            nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), this.scrollContainer.getPaddingTop(), this.scrollContainer.getPaddingRight(), ((int) (this.fragment.getResources().getDisplayMetrics().density * 16)) + i);
            if (this.focusedInput.hasFocus()) {
                this.scrollContainer.postDelayed(() -> this.scrollContainer.smoothScrollTo(0, this.targetView.getTop()), 100L);
            }
        }
    }
}
