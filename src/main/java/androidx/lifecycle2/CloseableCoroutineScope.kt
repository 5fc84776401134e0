/*
 * A coroutine scope that can be closed: close cancels the context's Job, and does nothing if the
 * context holds none.
 */
package androidx.lifecycle2

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {
    override fun close() {
        val job = this.coroutineContext[Job]
        if (job != null) {
            job.cancel(null)
        }
    }
}
