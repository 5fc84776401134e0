/*
 * The coroutine dispatchers the repositories run their work on (injected so that one place names
 * them).
 */
package app.currency

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ConnectivityObserver {
    val io: CoroutineDispatcher = Dispatchers.IO
}
