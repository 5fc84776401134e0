/*
 * Writes warnings, info and errors to Android's Log and mirrors each message as a Crashlytics
 * breadcrumb, cut to 512 characters. Throwables are also recorded as non-fatal exceptions. Every
 * Crashlytics call sits inside runCatching, so a missing or failing Crashlytics never reaches the
 * caller. The Android log line is written before any Crashlytics call.
 */
package app.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class Logger2 {
    companion object {
        /**
         * Logs a warning message to both Android logs and Firebase Crashlytics.
         *
         * @param tag Log tag
         * @param message Log message
         * @param throwable Optional throwable to log
         */
        fun logWarning(tag: String?, message: String, throwable: Throwable? = null) {
            Log.w(tag, message, throwable)
            // runCatching discards any failure, for example getInstance throwing when Firebase is
            // not initialized. Its result is ignored.
            runCatching {
                // A null tag shows up as the text null in the breadcrumb.
                FirebaseCrashlytics.getInstance().log("$tag: ${truncateMessage(message)}")
                // The exception is recorded only when one is given; the breadcrumb above is logged
                // either way.
                throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }
        }

        /**
         * Logs an informational message to both Android logs and Firebase Crashlytics.
         *
         * @param tag Log tag
         * @param message Log message
         */
        fun logInfo(tag: String?, message: String) {
            Log.i(tag, message)
            runCatching {
                FirebaseCrashlytics.getInstance().log("$tag: ${truncateMessage(message)}")
            }
        }

        /**
         * Logs an error message to both Android logs and Firebase Crashlytics.
         *
         * @param tag Log tag
         * @param message Log message
         * @param throwable Optional throwable to log
         */
        fun logError(tag: String?, message: String, throwable: Throwable? = null) {
            Log.e(tag, message, throwable)
            runCatching {
                FirebaseCrashlytics.getInstance().log("$tag: ${truncateMessage(message)}")
                throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }
        }

        /**
         * Sets a custom key-value pair for Crashlytics.
         *
         * @param key Key name
         * @param value String value
         */
        fun setCrashKey(key: String, value: String) {
            // Failures are swallowed, so the key may silently stay unset.
            runCatching {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value)
            }
        }

        /**
         * Truncates messages longer than 512 characters.
         */
        private fun truncateMessage(message: String): String {
            // Example: a 600-character message becomes its first 512 characters plus one ellipsis
            // character, 513 in all. A message of exactly 512 characters is left unchanged.
            return if (message.length > 512) {
                message.take(512) + "\u2026"
            } else {
                message
            }
        }
    }
}
