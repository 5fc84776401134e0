/*
 * Creates a Recycler for an observer and a result. defaultFactory is one shared DefaultFactory
 * instance.
 */
package requests;

import app.image.AnimatedImageLifecycleObserver;
import results.Result;

public interface ResourceFactory {

    public static final DefaultFactory defaultFactory = new DefaultFactory();

    public abstract Recycler create(AnimatedImageLifecycleObserver animatedImageLifecycleObserver, Result result);
}
