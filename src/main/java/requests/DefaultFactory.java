/*
 * Factory that always hands back a ResourceRecycler for the observer and result it is given. All
 * instances count as equal and share one hash.
 */
package requests;

import app.image.AnimatedImageLifecycleObserver;
import results.Result;

public final class DefaultFactory implements ResourceFactory {

    @Override
    public final Recycler create(AnimatedImageLifecycleObserver animatedImageLifecycleObserver, Result result) {
        return new ResourceRecycler(animatedImageLifecycleObserver, result);
    }

    public final boolean equals(Object obj) {
        return obj instanceof DefaultFactory;
    }

    public final int hashCode() {
        // Using the class hash gives every instance the same value, which matches equals treating
        // all instances as equal.
        return DefaultFactory.class.hashCode();
    }
}
