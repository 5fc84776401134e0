/*
 * Hands out TransportBackend instances by name. Each one is created at most once through a factory
 * looked up by name and then cached in backends. New backends get the Context and two Clock
 * values taken from the shared a0.c_2 components.
 */
package app.transport2;

import android.content.Context;

import app.receivers.TablePreferences;

import com.google.android.datatransport.cct.CctBackendFactory;
import app.transport2.TransportBackend;

import java.util.HashMap;
import com.google.android.datatransport.runtime.time.Clock;

public final class BackendRegistry {
    public final a0.c_2 components;
    public final HashMap backends = new HashMap();
    public final TablePreferences factoryLookup;

    public BackendRegistry(Context context, a0.c_2 components) {
        this.factoryLookup = new TablePreferences(context, 27);
        this.components = components;
    }

    // Backends are created once per name and cached
    public final synchronized TransportBackend getBackend(String str) {
        // Lookup and creation run under the object's lock, so concurrent callers asking for the
        // same name share a single instance.
        if (this.backends.containsKey(str)) {
            return (TransportBackend) this.backends.get(str);
        }
        CctBackendFactory factory = this.factoryLookup.getBackendFactory(str);
        if (factory == null) {
            // An unknown name yields null and is not cached, so the factory lookup runs again on
            // the next call.
            return null;
        }
        a0.c_2 transportComponents = this.components;
        Context context = (Context) transportComponents.b;
        Clock wallClock = (Clock) transportComponents.c;
        Clock monotonicClock = (Clock) transportComponents.d;
        TransportBackend transportBackendCreate = factory.create(new BackendInitParams(context, wallClock, monotonicClock, str));
        this.backends.put(str, transportBackendCreate);
        return transportBackendCreate;
    }
}
