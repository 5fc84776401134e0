/*
 * Injectable logger: writes to Android's Log, and hands warnings, info and errors on to Logger2,
 * which mirrors them to Crashlytics.
 */
package app.logging

import android.util.Log

/**
 * logDebug is the only method here that calls Log directly; every other method forwards straight
 * to Logger2.
 */
class AppLogger {
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logInfo(tag: String, message: String) = Logger2.logInfo(tag, message)

    fun logWarning(tag: String, message: String, throwable: Throwable?) = Logger2.logWarning(tag, message, throwable)

    fun logError(tag: String, message: String, throwable: Throwable?) = Logger2.logError(tag, message, throwable)

    /**
     * info, warn and error are second names for logInfo, logWarning and logError, and each pair
     * calls the same Logger2 method with the same arguments.
     */
    fun info(tag: String, message: String) = Logger2.logInfo(tag, message)

    fun warn(tag: String, message: String, throwable: Throwable?) = Logger2.logWarning(tag, message, throwable)

    fun error(tag: String, message: String, throwable: Throwable?) = Logger2.logError(tag, message, throwable)

    fun setCrashKey(key: String, value: String) = Logger2.setCrashKey(key, value)

    /**
     * Both setCustomKey and setCrashKey end in Logger2.setCrashKey.
     */
    fun setCustomKey(key: String, value: String) = Logger2.setCrashKey(key, value)

    /**
     * Logs under the fixed tag "Database", and no throwable is passed on.
     */
    fun logDatabaseError(message: String) = Logger2.logError("Database", message)
}
