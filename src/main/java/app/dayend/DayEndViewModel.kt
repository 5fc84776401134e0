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
import app.repository.CashShiftFlowMapper
import app.repository.CashShiftRepository
import app.repository.SettingsRepository
import app.printer.ThermalPrintFormatter
import app.flow.f1_2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class DayEndViewModel(
    val shiftRepository: CashShiftRepository,
    private val settingsRepository: SettingsRepository,
    private val printerSessionManager: PrinterSessionManager
) : ViewModel() {

    private val refreshCounter = MutableStateFlow(0)

    val uiState: StateFlow<DayEndUiState> = run {
        val authRepository = shiftRepository.authRepository
        // transformLatest cancels the mapping for an older auth state when a new one arrives.
        // Mapper index 0 feeds the current shift and index 1 the recent shifts.
        val currentSession = authRepository.observeState().transformLatest(CashShiftFlowMapper(null, shiftRepository, 0))
        val recentShifts = authRepository.observeState().transformLatest(CashShiftFlowMapper(null, shiftRepository, 1))
        val settings = settingsRepository.observeSettings()
        // Until the first combined value arrives, collectors see no open shift, no report, no
        // shifts and an empty currency code.
        combine(currentSession, recentShifts, settings, refreshCounter, UiStateCollector(this)).stateIn(
            viewModelScope,
            f1_2(),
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

    fun bumpRefreshCounter() {
        // Each increment is a new value, so combine recomputes the state and reloads the report.
        refreshCounter.value = refreshCounter.value + 1
    }
}
