/*
 * Flow collector merged by kind, built as FlowCollectTask(first, second, owner, continuation, kind).
 * Kind 4 (ShopTaskCoroutine kind 5, the product editor): for each edit state it gives the price
 * and purchase price layouts the shop's currency symbol as their prefix, as the editor does when
 * its form is built, so the prefix follows the currency once the state arrives. No other kind is
 * built in this build.
 */
package common

import app.currency.CurrencyFormatter
import app.stock.ProductEditUiState
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

class FlowCollectTask(
    val first: Any?,
    val second: Any?,
    val owner: Any?,
    continuation: Continuation<*>?,
    val kind: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            4 -> {
                value as ProductEditUiState
                val prefix = "${CurrencyFormatter.currencySymbol("")} "
                (first as TextInputLayout?)?.prefixText = prefix
                (second as TextInputLayout?)?.prefixText = prefix
            }
            else -> throw IllegalStateException("FlowCollectTask kind $kind")
        }
    }
}
