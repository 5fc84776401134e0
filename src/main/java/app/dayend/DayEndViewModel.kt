/*
 * Exposes the day-end screen's state as a StateFlow. It combines the auth state, mapped to the
 * current shift and to the recent shifts, with settings and a refresh counter. A change in any of
 * these recomputes the state through UiStateCollector, which also reloads the report. Events and
 * errors are shared flows for one-off signals.
 */
package app.dayend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.ZReportData
import app.printer.PrintTarget
import app.printer.PrinterSessionManager
import app.repository.ShiftRepository
import app.repository.SettingsRepository
import app.printer.ThermalPrintFormatter
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class DayEndViewModel(
    val shiftRepository: ShiftRepository,
    private val settingsRepository: SettingsRepository,
    private val printerSessionManager: PrinterSessionManager
) : ViewModel() {

    private val refreshCounter = MutableStateFlow(0)

    val uiState: StateFlow<DayEndUiState> = run {
        val authRepository = shiftRepository.authRepository
        // transformLatest cancels the mapping for an older auth state when a new one arrives.
        // Mapper index 0 feeds the current shift and index 1 the recent shifts.
        val currentSession = authRepository.licensePreferences.transformLatest(CashShiftFlowMapper<CashShiftEntity?>(shiftRepository, 0))
        val recentShifts = authRepository.licensePreferences.transformLatest(CashShiftFlowMapper<List<CashShiftEntity>>(shiftRepository, 1))
        val settings = settingsRepository.observeSettings().filterNotNull()
        // Until the first combined value arrives, collectors see no open shift, no report, no
        // shifts and an empty currency code.
        combine(currentSession, recentShifts, settings, refreshCounter, UiStateCollector(this)).stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            DayEndUiState(false, null, emptyList(), "")
        )
    }

    val mutableEvents = MutableSharedFlow<Any?>()
    val events: SharedFlow<Any?> = mutableEvents.asSharedFlow()

    val mutableErrors = MutableSharedFlow<Any?>()
    val errors: SharedFlow<Any?> = mutableErrors.asSharedFlow()

    private suspend fun printCounterReceipt(report: ZReportData) {
        // Failures in settings, formatting or printing are swallowed. A NONE connection returns
        // from the whole function without printing.
        runCatching {
            val settings = settingsRepository.refreshSettings()
            if (settings.printerConnectionType == "NONE") return
            val ticket = ThermalPrintFormatter.formatDayEndReport(report, settings.printerPaperWidthMm)
            printerSessionManager.printReceipt(report.shiftId, ticket, PrintTarget.COUNTER)
        }
    }

    /** Opens a shift with the typed opening float; a bad amount or a refused open is reported as a message. */
    fun openShift(openingFloatText: String) {
        val openingFloat = openingFloatText.trim().toDoubleOrNull()
        viewModelScope.launch {
            if (openingFloat == null) {
                mutableErrors.emit("Enter the opening cash float")
                return@launch
            }
            shiftRepository.openShift(openingFloat)
                .onSuccess { bumpRefreshCounter() }
                .onFailure { mutableErrors.emit(it.message ?: "Could not open the shift") }
        }
    }

    /**
     * Closes the open shift against the counted drawer cash: the closed Z-report goes out as an
     * event (the screen shows and shares it) and is printed on the counter printer.
     */
    fun closeShift(countedCashText: String) {
        val countedCash = countedCashText.trim().toDoubleOrNull()
        viewModelScope.launch {
            if (countedCash == null) {
                mutableErrors.emit("Enter the counted drawer cash")
                return@launch
            }
            shiftRepository.closeShift(countedCash)
                .onSuccess { report ->
                    bumpRefreshCounter()
                    mutableEvents.emit(report)
                    printCounterReceipt(report)
                }
                .onFailure { mutableErrors.emit(it.message ?: "Could not close the shift") }
        }
    }

    /** Counted cash less the open shift's expected cash: negative is a shortage, positive an excess. */
    fun variance(countedCash: Double): Double = countedCash - (uiState.value.report?.expectedCash ?: 0.0)

    /** Prints the Z-report of a past shift (its stored closing figures) on the counter printer. */
    fun printX(shift: CashShiftEntity) {
        viewModelScope.launch { printCounterReceipt(shiftRepository.withClosedTotals(shift)) }
    }

    /** Reloads the state (the open shift's report included). */
    fun load() {
        bumpRefreshCounter()
    }

    fun bumpRefreshCounter() {
        // Each increment is a new value, so combine recomputes the state and reloads the report.
        refreshCounter.value = refreshCounter.value + 1
    }
}
