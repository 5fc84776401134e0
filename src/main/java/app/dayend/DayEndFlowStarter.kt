/*
 * Starts collecting one of the view model's event streams, chosen by variant. Variant 0 sends
 * messages to a toast-showing DayEndEventHandler, and any other value sends closed reports to the
 * Z-report dialog handler; run suspends until that collection ends.
 */
package app.dayend

import com.oblelin.datafleepos.ui.dayend.DayEndFragment

internal class DayEndFlowStarter(private val variant: Int, private var fragment: DayEndFragment) {

    suspend fun run() {
        when (variant) {
            0 -> {
                val messageHandler = DayEndEventHandler(0, fragment)
                val messages = this.fragment.viewModel.errors
                messages.collect(messageHandler)
            }
            else -> {
                val reportHandler = DayEndEventHandler(1, fragment)
                val closedReports = this.fragment.viewModel.events
                closedReports.collect(reportHandler)
            }
        }
    }

}
