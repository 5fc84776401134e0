/*
 * Supplies a value on demand. Variant 0 builds a new a0.c_2 on every get call, using the Context
 * held by another ContextProvider. Any other variant returns the object it was given.
 */
package app.transport2;

import android.content.Context;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;

public final class ContextProvider implements Factory {
    public final int variant;
    public final Object value;

    public ContextProvider(Object obj, int i) {
        this.variant = i;
        this.value = obj;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                Context context = (Context) ((ContextProvider) this.value).value;
                WallTimeClock payloadEncoder = new WallTimeClock();
                UptimeClock timeSource = new UptimeClock();
                return new a0.c_2(context, payloadEncoder, timeSource, 20);
            default:
                return this.value;
        }
    }
}
