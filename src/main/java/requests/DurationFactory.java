/*
 * Chooses how an image result is handed to an animated-image observer, and carries a fixed
 * duration. A success result that did not come from the memory cache gets a CrossfadeTransition with the
 * duration. Memory-cache hits and every non-success result get a plain ResourceRecycler. Two
 * factories are equal when their durations match.
 */
package requests;

import app.image.AnimatedImageLifecycleObserver;
import app.session.IconSource;
import coil.transition.CrossfadeTransition;
import results.Result;
import results.SuccessResult;

public final class DurationFactory implements ResourceFactory {

    public final int durationMillis;

    public DurationFactory(int durationMillis) {
        this.durationMillis = durationMillis;
        // Zero or a negative value throws at construction, so every instance has a duration of at
        // least 1.
        if (durationMillis <= 0) {
            throw new IllegalArgumentException("durationMillis must be > 0.");
        }
    }

    @Override
    public final Recycler create(AnimatedImageLifecycleObserver animatedImageLifecycleObserver, Result result) {
        if (result instanceof SuccessResult) {
            // A memory-cache hit skips the timed recycler even though the result succeeded.
            if (((SuccessResult) result).dataSource == IconSource.MEMORY_CACHE) {
                return new ResourceRecycler(animatedImageLifecycleObserver, result);
            }
            return new CrossfadeTransition(animatedImageLifecycleObserver, result, this.durationMillis);
        }
        return new ResourceRecycler(animatedImageLifecycleObserver, result);
    }

    /**
     * Only durationMillis is compared, so two factories built with 300 are equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DurationFactory) {
            DurationFactory durationFactory = (DurationFactory) obj;
            if (this.durationMillis == durationFactory.durationMillis) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Boolean.hashCode(false) is 1237, so a duration of 300 hashes to 300 * 31 + 1237 = 10537.
        return Boolean.hashCode(false) + (this.durationMillis * 31);
    }
}
