/*
 * Builds transport objects from two injected providers, chosen by variant. Variant 0 creates a
 * BackendRegistry. Any other variant creates an h_2 from a new WallTimeClock and UptimeClock, the
 * first provider's j value, s7.a_2.f and the second provider itself.
 */
package app.transport2;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import s7.j;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;

public final class BackendProvider implements Factory {
    public final int variant;
    public final Provider firstProvider;
    public final Provider secondProvider;

    public BackendProvider(Provider provider, Provider provider2, int i) {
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
                WallTimeClock payloadEncoder = new WallTimeClock();
                UptimeClock timeSource = new UptimeClock();
                j eventSource = (j) this.firstProvider.get();
                s7.a_2 eventBatchLimits = s7.a_2.f;
                Provider provider = this.secondProvider;
                return new SQLiteEventStore(payloadEncoder, timeSource, eventBatchLimits, eventSource, provider);
        }
    }
}
