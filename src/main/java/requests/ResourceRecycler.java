/*
 * Holds one image result and the observer it belongs to. On recycle it passes the value of a
 * success or error result to the observer's setDrawable.
 */
package requests;

import app.image.AnimatedImageLifecycleObserver;
import results.ErrorResult;
import results.Result;
import results.SuccessResult;

public final class ResourceRecycler implements Recycler {

    /**
     * Read only in recycle. It may be a success, an error or some other Result.
     */
    public final Result resource;

    public final AnimatedImageLifecycleObserver resultCallback;

    public ResourceRecycler(AnimatedImageLifecycleObserver animatedImageLifecycleObserver, Result result) {
        this.resultCallback = animatedImageLifecycleObserver;
        this.resource = result;
    }

    @Override
    public final void recycle() {
        // Results that are neither SuccessResult nor ErrorResult leave the observer untouched.
        Result result = this.resource;
        boolean z = result instanceof SuccessResult;
        AnimatedImageLifecycleObserver animatedImageLifecycleObserver = this.resultCallback;
        if (z) {
            animatedImageLifecycleObserver.setDrawable(((SuccessResult) result).value);
        } else if (result instanceof ErrorResult) {
            animatedImageLifecycleObserver.setDrawable(((ErrorResult) result).value);
        }
    }
}
