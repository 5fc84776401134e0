/*
 * Adapts a function into a LiveData Observer, casting it to DialogClickHandler in mode 0 and to
 * PaymentLineFormatter in any other mode. Equality and hashing follow the wrapped function, so two
 * adapters around the same function compare equal.
 */
package app.auth

import androidx.lifecycle.Observer
import app.dao.PaymentLineFormatter
import kotlin.jvm.internal.FunctionAdapter

/** Forwards LiveData changes to the wrapped function of the given [mode]. */
class FunctionObserver(  private val mode: Int,
    private val function: Function1<*, *>
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        when (mode) {
            0 -> {
                // Equal only to another observer that is also a FunctionAdapter whose delegate
                // equals this function.
                return other is Observer<*> && other is FunctionAdapter &&
                    (function as DialogClickHandler).equals((other as FunctionAdapter).getFunctionDelegate())
            }
            else -> {
                return other is Observer<*> && other is FunctionAdapter &&
                    (function as PaymentLineFormatter).equals((other as FunctionAdapter).getFunctionDelegate())
            }
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        when (mode) {
            0 -> {
                return function as DialogClickHandler
            }
            else -> {
                return function as PaymentLineFormatter
            }
        }
    }

    /**
     * Both branches hash the wrapped function itself, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        when (mode) {
            0 -> {
                return function.hashCode()
            }
            else -> {
                return function.hashCode()
            }
        }
    }

    /**
     * The cast throws if the stored function does not match the type expected for this mode.
     */
    override fun onChanged(t: Any?) {
        when (mode) {
            0 -> {
                (function as DialogClickHandler).invoke(t)
            }
            else -> {
                (function as PaymentLineFormatter).invoke(t)
            }
        }
    }
}
