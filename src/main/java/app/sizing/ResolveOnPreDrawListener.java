/*
 * Pre-draw listener that checks target.c() before each draw. Once that returns a non-null
 * ImageCache, it detaches itself and resumes the continuation with that value.
 */
package app.sizing;

import android.view.ViewTreeObserver;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ResolveOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ImageTarget target;

    public final ViewTreeObserver viewTreeObserver;

    public final CancellableContinuationImpl continuation;

    /**
     * Keeps resumeWith to at most one call even if onPreDraw fires again.
     */
    public boolean resumed;

    public ResolveOnPreDrawListener(ImageTarget imageTarget, ViewTreeObserver viewTreeObserver, CancellableContinuationImpl continuation) {
        this.target = imageTarget;
        this.viewTreeObserver = viewTreeObserver;
        this.continuation = continuation;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        ImageTarget imageTarget = this.target;
        ImageCache imageCache = imageTarget.c();
        if (imageCache != null) {
            ViewTreeObserver viewTreeObserver = this.viewTreeObserver;
            // A ViewTreeObserver that is no longer alive cannot be used, so removal goes through
            // the observer of the view in target.a.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(this);
            } else {
                imageTarget.a.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            if (!this.resumed) {
                this.resumed = true;
                this.continuation.resumeWith(imageCache);
            }
        }
        // Returns true every time, so no draw is cancelled.
        return true;
    }
}
