/*
 * Collects closeables under a lock so they can be released together. Once the closed flag is set,
 * a newly registered closeable is closed at once instead of being stored.
 */
package androidx.lifecycle2

import java.util.LinkedHashMap
import java.util.LinkedHashSet

class CloseableRegistry {
    @Volatile
    var closed: Boolean = false
    val lock = Any()
    val keyToCloseables = LinkedHashMap<String, AutoCloseable>()
    val closeables = LinkedHashSet<AutoCloseable>()

    fun register(autoCloseable: AutoCloseable) {
        if (this.closed) {
            closeQuietly(autoCloseable)
            return
        }
        synchronized(this.lock) {
            // This is a set kept in insertion order, so registering the same closeable twice
            // leaves a single entry.
            this.closeables.add(autoCloseable)
        }
    }

    companion object {
        // Closes the given closeable, rethrowing any failure as a RuntimeException.
        @JvmStatic
        fun closeQuietly(autoCloseable: AutoCloseable?) {
            if (autoCloseable != null) {
                try {
                    autoCloseable.close()
                } catch (e: Exception) {
                    // Any Exception thrown by close is wrapped in a RuntimeException, so callers
                    // never have to handle checked exceptions from it.
                    throw RuntimeException(e)
                }
            }
        }
    }
}
