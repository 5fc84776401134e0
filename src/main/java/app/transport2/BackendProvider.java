/*
 * Builds transport objects from two injected providers, chosen by variant. Variant 0 creates a
 * BackendRegistry. Any other variant creates an h_2 from new g8.b_2 and k1.c_2 objects, the first
 * provider's j value, s7.a_2.f and the second provider itself.
 */
package app.transport2;

import android.content.Context;

import s7.h_2;
import s7.j;

public final class BackendProvider implements n7.b_2 {
    public final int variant;
    public final yd.a_2 firstProvider;
    public final yd.a_2 secondProvider;

    public BackendProvider(yd.a_2 provider, yd.a_2 provider2, int i) {
        this.variant = i;
        this.firstProvider = provider;
        this.secondProvider = provider2;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                // Both providers are cast to ContextProvider here, and every call returns a new
                // registry with an empty cache.
                return new BackendRegistry((Context) ((ContextProvider) this.firstProvider).value, (a0.c_2) ((ContextProvider) this.secondProvider).get());
            default:
                g8.b_2 payloadEncoder = new g8.b_2(10);
                k1.c_2 timeSource = new k1.c_2(9);
                j eventSource = (j) this.firstProvider.get();
                s7.a_2 eventBatchLimits = s7.a_2.f;
                yd.a_2 provider = this.secondProvider;
                return new h_2(payloadEncoder, timeSource, eventBatchLimits, eventSource, provider);
        }
    }
}
