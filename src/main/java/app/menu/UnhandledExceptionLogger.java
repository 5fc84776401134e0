/*
 * Receives a throwable through l and reports it either through Logger2 or, when no logger was
 * supplied, to logcat and then Crashlytics, using the given tag in every message. The superclass
 * is constructed with y_2.a.
 */
package app.menu;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.logging.Logger2;

import de.a_2;
import app.util2.b_2;
import ze.y_2;
import ze.z_2;

/**
 * Last-resort handler for uncaught coroutine exceptions. Logs through the given
 * [Logger2] when there is one, otherwise to logcat and Crashlytics.
 */
public final class UnhandledExceptionLogger extends a_2 implements z_2 {

    public final Logger2 log;
    public final String tag;

    public UnhandledExceptionLogger(Logger2 log, String tag) {
        super(y_2.a);
        this.log = log;
        this.tag = tag;
    }

    @Override
    public final void l(Throwable t) {
        String tag = this.tag;
        // Only whether log is present is checked here; the report itself goes through the static
        // Logger2.logError, not through this instance.
        if (log != null) {
            Logger2.logError(tag, "Unhandled coroutine exception in ".concat(tag), t);
        } else {
            // Each call is isolated so one failure can't mask the other.
            try {
                Log.e(tag, "Unhandled coroutine exception in ".concat(tag), t);
            } catch (Throwable ignore) {
                b_2.i(ignore);
            }
            try {
                // Written before recordException so the tagged line is already logged when the
                // exception is recorded.
                FirebaseCrashlytics.getInstance().log(tag.concat(": Unhandled coroutine exception"));
                FirebaseCrashlytics.getInstance().recordException(t);
            } catch (Throwable ignore) {
                b_2.i(ignore);
            }
        }
    }
}
