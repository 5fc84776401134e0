/*
 * Serves as the transform passed to combine, turning the latest session, recent shifts, settings
 * and refresh count into one UI state. While a session is open, the current report is reloaded
 * from the repository on every call. With no session, the report is null and hasOpenShift is
 * false.
 */
package app.dayend

import app.model.ZReportData
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

class UiStateCollector(
    private val viewModel: DayEndViewModel
) : suspend (CashShiftEntity?, List<CashShiftEntity>, SettingsEntity, Int) -> DayEndUiState {
    override suspend fun invoke(
        currentSession: CashShiftEntity?,
        recentShifts: List<CashShiftEntity>,
        settings: SettingsEntity,
        refresh: Int
    ): DayEndUiState {
        val report: ZReportData? = if (currentSession == null) null else viewModel.shiftRepository.loadCurrentShift()
        return DayEndUiState(
            hasOpenShift = currentSession != null,
            report = report,
            recentShifts = recentShifts,
            currencyCode = settings.currencyCode
        )
    }
}
