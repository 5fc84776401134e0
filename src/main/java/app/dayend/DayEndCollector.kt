/*
 * Runs one of two collection jobs for the day-end screen, chosen by variant. Variant 0 collects
 * the view model's UI state straight into a DayEndUiUpdater. Any other variant runs variant 0
 * inside repeatOnLifecycle on the view lifecycle, so the work starts at STARTED
 * and is cancelled below it.
 */
package app.dayend

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.dayend.DayEndFragment

internal class DayEndCollector(private var variant: Int, private var fragment: DayEndFragment, private var openingCashInput: EditText, private var countedCashInput: EditText, private var openShiftGroup: View, private var closedShiftGroup: View, private var pastShiftsGroup: View, private var pastShiftsLabel: TextView, private var pastShiftsAdapter: MultiModeAdapter, private var summaryContainer: View) {

    suspend fun run() {
        when (variant) {
            0 -> {
                // This collect suspends as long as the flow keeps running, so run returns only
                // when the flow completes or the caller is cancelled.
                val uiState = this.fragment.viewModel.uiState
                uiState.collect(DayEndUiUpdater(openingCashInput, countedCashInput, fragment, openShiftGroup, closedShiftGroup, pastShiftsGroup, pastShiftsLabel, pastShiftsAdapter, summaryContainer))
            }
            else -> {
                // repeatOnLifecycle suspends until the view lifecycle is destroyed and reruns the
                // block each time the lifecycle reaches STARTED again.
                this.fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { DayEndCollector(0, fragment, openingCashInput, countedCashInput, openShiftGroup, closedShiftGroup, pastShiftsGroup, pastShiftsLabel, pastShiftsAdapter, summaryContainer).run() }
            }
        }
    }

}
