/*
 * Suspends until the wrapped job finishes, then always returns true.
 */
package app.printer

import kotlinx.coroutines.Job

class JobWaiter(private val job: Job) {
    suspend fun await(): Boolean {
        job.join()
        return true
    }
}
