/*
 * Runs one checkout task on the view model, chosen by mode. The tasks are long-lived collectors
 * that reset loyalty points or toggle the sales buttons, printer monitoring, or one-off validation
 * messages sent through messageEvents.
 */
package app.pos.ui

import com.oblelin.pos.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

suspend fun PosCartViewModel.CheckoutValidationLambda(mode: Int) {
    when (mode) {
        0 -> {
            settingsRepository.observeSettings().collectLatest {
                // Each settings emission that disallows loyalty discounts clears pointsToUse to 0.
                if (!it.allowLoyaltyDiscount) {
                    updateState { copy(pointsToUse = 0) }
                }
            }
        }

        // Either flow emitting recomputes the flag, so busy=false with an empty cart still
        // disables the buttons.
        1 -> combine(cartFlow, busyFlow) { cart, busy -> cart to busy }.collect { (cart, busy) ->
            updateState {
                copy(
                    enableSalesActionButtons = !busy && cart.isNotEmpty()
                )
            }
        }

        2 -> {
            messageEvents.emit(Resource(R.string.payment_mode_required))
        }

        3 -> messageEvents.emit(Resource(R.string.pay_later_customer_required))

        4 -> printerSessionManager.startPrinterMonitoring()

        5 -> messageEvents.emit(Resource(R.string.payment_mode_required))

        6 -> printerSessionManager.startPrinterMonitoring()
        7 -> printerSessionManager.startPrinterMonitoring()
        8 -> messageEvents.emit(Resource(R.string.customer_name_required))
        else -> messageEvents.emit(RawTextLine("Cart is empty."))
    }
}
