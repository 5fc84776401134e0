/*
 * Waits 200 ms after a field gains focus, then posts a DispatchRunnable (kind 0) built with
 * scrollView, the field and stickyBtn; losing focus does nothing.
 */
package app.auth;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

/**
 * When a field gains focus, scrolls it into view after a short delay.
 */
public final class ScrollOnFocusListener implements View.OnFocusChangeListener {
    public final ScrollView scrollView;
    public final Button stickyBtn;

    public ScrollOnFocusListener(ScrollView scrollView, Button stickyBtn) {
        this.scrollView = scrollView;
        this.stickyBtn = stickyBtn;
    }

    @Override
    public final void onFocusChange(View field, boolean hasFocus) {
        if (hasFocus) {
            scrollView.postDelayed(new DispatchRunnable(scrollView, field, stickyBtn, 0), 200L);
        }
    }
}
