/*
 * Process-wide singleton that wraps Context.bindService and unbindService. Binding is refused when
 * the target package is flagged as stopped. Connections that are not zzt are recorded in a
 * concurrent map while bound, and unbinding uses that map to unbind the stored instance and forget
 * it. zzt connections bypass the map entirely. On API 29 and later, an executor routes service
 * callbacks when one is supplied.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzt;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.android.gms.common.wrappers.Wrappers;

public final class ConnectionTracker {
    /**
     * Monitor for the double-checked creation of instance in getInstance.
     */
    public static final Object LOCK = new Object();
    public static volatile ConnectionTracker instance;
    /**
     * Each key maps to itself; an entry lives only between a successful bind and the matching
     * unbind.
     */
    public final ConcurrentHashMap connections;

    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        // The context's class name serves only as a label in the duplicate-binding warning.
        return doBindService(context, context.getClass().getName(), intent, serviceConnection, i, null);
    }

    public final boolean doBindService(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        int i2;
        boolean bindService;
        ComponentName component = intent.getComponent();
        boolean z = false;
        // An intent without an explicit component cannot be checked, so its flags count as 0 and
        // binding goes ahead.
        if (component == null) {
            i2 = 0;
        } else {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // Reads the target package's application flags; an unknown package also yields 0,
                // which leaves the outcome to the system bind call.
                i2 = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
            } catch (PackageManager.NameNotFoundException unused) {
                i2 = 0;
            }
        }
        // 2097152 is the application flag of a stopped package
        if ((i2 & 2097152) == 0) {
            if (!(serviceConnection instanceof zzt)) {
                ConcurrentHashMap concurrentHashMap2 = this.connections;
                // putIfAbsent matches by equals. The warning fires only when a different instance
                // that equals this connection is already stored, and the stored entry is kept.
                ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap2.putIfAbsent(serviceConnection, serviceConnection);
                if (serviceConnection2 != null && serviceConnection != serviceConnection2) {
                    Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction()));
                }
                // The instanceof test passes only for a non-null executor.
                Executor executor2 = executor instanceof Executor ? executor : null;
                boolean z2 = false;
                try {
                    // The executor overload of bindService exists only from API 29 (Q), so older
                    // devices or a null executor use the classic overload.
                    if (Build.VERSION.SDK_INT < 29 || executor2 == null) {
                        bindService = context.bindService(intent, serviceConnection, i);
                    } else {
                        bindService = context.bindService(intent, i, executor2, serviceConnection);
                    }
                    z2 = bindService;
                    return z2;
                } finally {
                    // A bind that returns false or throws removes the entry again, so the map
                    // holds only connections that actually bound.
                    if (!z2) {
                        concurrentHashMap2.remove(serviceConnection, serviceConnection);
                    }
                }
            }
            // zzt connections are bound with the same API-level and executor choice but are never
            // recorded.
            Executor executor3 = executor instanceof Executor ? executor : null;
            if (Build.VERSION.SDK_INT >= 29 && executor3 != null) {
                z = context.bindService(intent, i, executor3, serviceConnection);
            } else {
                z = context.bindService(intent, serviceConnection, i);
            }
            return z;
        }
        // Binding to a stopped package is refused without calling the system.
        Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
        return false;
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        // Untracked and zzt connections are unbound directly; the listed exceptions, which the
        // system throws when the connection was not bound, are swallowed.
        if ((serviceConnection instanceof zzt) || !this.connections.containsKey(serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
                return;
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
                return;
            }
        }
        try {
            // Unbinds the instance stored at bind time, which may differ from, but equals, the
            // argument.
            ServiceConnection serviceConnection2 = (ServiceConnection) this.connections.get(serviceConnection);
            try {
                context.unbindService(serviceConnection2);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused2) {
            }
        } finally {
            // The entry is dropped even if the unbind fails, so a second unbind takes the
            // untracked path.
            this.connections.remove(serviceConnection);
        }
    }

    public ConnectionTracker() {
        this.connections = new ConcurrentHashMap();
    }

    public static ConnectionTracker getInstance() {
        // Double-checked locking: the volatile read skips the lock once the tracker exists, and
        // the second check stops two threads from creating separate instances.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker connectionTracker = instance;
        Preconditions.checkNotNull(connectionTracker);
        return connectionTracker;
    }
}
