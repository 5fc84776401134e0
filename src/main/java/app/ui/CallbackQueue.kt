/*
 * Holds an executor, a lock object, an enabled flag and a callback list, with no methods.
 */
package app.ui

import java.util.concurrent.Executor

class CallbackQueue(val executor: Executor, errorHandler: (() -> Unit)?) {
    val lock = Any()
    var enabled = false
    val callbacks = ArrayList<Any>()
}
