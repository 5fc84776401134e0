/*
 * Forwards a view click to the stored callback, with no arguments. Both variant values make the
 * same invoke call, so the click result does not depend on variant.
 */
package app.pos.ui;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int variant;
    public final PosFragmentCallback action;

    public DelegatingClickListener(PosFragmentCallback posFragmentCallback, int i) {
        this.variant = i;
        this.action = posFragmentCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                break;
            default:
                this.action.invoke();
                break;
        }
    }
}
