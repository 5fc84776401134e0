/*
 * Error callback whose behaviour depends on kind. The constructor taking a coroutine context key sets kind 0,
 * which logs failures under the CategoryRepository tag; the constructor taking Coil's ImageLoader sets kind 1,
 * which drops them.
 */
package app.repository;

import android.util.Log;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CategoryHealingJob extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // 0: logs category auto-healing failures, 1: ignores the error
    public final int kind;

    public CategoryHealingJob(CoroutineContext.Key key) {
        super(key);
        this.kind = 0;
    }

    private final void ignoreError(Throwable th) {
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable th) {
        switch (this.kind) {
            case 0:
                Log.e("CategoryRepository", "Error in category auto-healing job", th);
                return;
            default:
                return;
        }
    }

    public CategoryHealingJob(coil.ImageLoader owner) {
        super(CoroutineExceptionHandler.Key);
        this.kind = 1;
    }
}
