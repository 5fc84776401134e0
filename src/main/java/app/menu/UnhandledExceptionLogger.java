/*
 * Receives a throwable through l and reports it either through Logger2 or, when no logger was
 * supplied, to logcat and then Crashlytics, using the given tag in every message. The superclass
 * is constructed with y_2.a.
 */
package app.menu;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.logging.AppLogger;
import app.logging.Logger2;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Last-resort handler for uncaught coroutine exceptions. Logs through the given
 * [Logger2] when there is one, otherwise to logcat and Crashlytics.
 */
public final class UnhandledExceptionLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public final AppLogger log;
    public final String tag;

    public UnhandledExceptionLogger(AppLogger log, String tag) {
        super(CoroutineExceptionHandler.Key);
        this.log = log;
        this.tag = tag;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable t) {
        String tag = this.tag;
        // Only whether log is present is checked here; the report itself goes through the static
        // Logger2.logError, not through this instance.
        if (log != null) {
            Logger2.Companion.logError(tag, "Unhandled coroutine exception in ".concat(tag), t);
        } else {
            // Each call is isolated so one failure can't mask the other.
            try {
                Log.e(tag, "Unhandled coroutine exception in ".concat(tag), t);
            } catch (Throwable ignore) {
                kotlin.ResultKt.createFailure(ignore);
            }
            try {
                // Written before recordException so the tagged line is already logged when the
                // exception is recorded.
                FirebaseCrashlytics.getInstance().log(tag.concat(": Unhandled coroutine exception"));
                FirebaseCrashlytics.getInstance().recordException(t);
            } catch (Throwable ignore) {
                kotlin.ResultKt.createFailure(ignore);
            }
        }
    }
}
