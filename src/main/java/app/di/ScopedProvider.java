/*
 * Wraps a provider so its first result is computed once and returned on every later get. A
 * volatile sentinel check gives a lock-free fast path, and the lock is taken only until the value
 * is stored.
 */
package app.di;

/**
 * Caches the first value returned by the wrapped provider, using double-checked locking.
 */
public final class ScopedProvider implements javax.inject.Provider<Object> {
    /**
     * Private sentinel instead of null, so a provider that returns null still has its result
     * cached.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance;
    public volatile ProviderDelegate provider;

    public static javax.inject.Provider<Object> of(ProviderDelegate provider) {
        // Returns an already-scoped provider as is, so it is never wrapped twice.
        if ((Object) provider instanceof ScopedProvider) {
            return provider;
        }
        ScopedProvider scopedProvider = new ScopedProvider();
        scopedProvider.instance = UNINITIALIZED;
        scopedProvider.provider = provider;
        return scopedProvider;
    }

    @Override
    public final Object get() {
        Object obj = this.instance;
        Object obj2 = UNINITIALIZED;
        if (obj != obj2) {
            return obj;
        }
        Object obj3;
        synchronized (this) {
            obj3 = this.instance;
            if (obj3 == obj2) {
                // Synchronized is reentrant, so if the provider calls back into get on the same
                // thread, instance may already be set by the time this returns.
                obj3 = this.provider.get();
                Object obj4 = this.instance;
                // A nested call that stored a different object is a circular dependency; the same
                // object is accepted.
                if (obj4 != obj2 && obj4 != obj3) {
                    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + obj4 + " & " + obj3 + ". This is likely due to a circular dependency.");
                }
                this.instance = obj3;
                // The delegate is dropped once the value is cached; it is never called again.
                this.provider = null;
            }
        }
        return obj3;
    }
}
