/*
 * Builds a suspend block that loads settings, picks the primary or secondary endpoint by the
 * role's ordinal, prints once, then records the outcome with an attempt count of one before
 * returning it.
 */
package app.printer

import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Prints [content] on the printer configured for [role] and records the result under [label].
 */
internal fun PrinterSessionManager.printJob(
    role: PrintTarget,
    content: String,
    label: String,
): suspend CoroutineScope.() -> PrintResult = {
    val settings: SettingsEntity = settingsRepository.getSettings()
    val endpoint = when (role.ordinal) {
        0 -> settings.toPrinterConfig()
        1 -> settings.toKitchenPrinterConfig()
        else -> throw NoWhenBranchMatchedException()
    }
    val attempts = 1
    val result = printerManager.runPrintJob(content, endpoint)
    recordPrintOutcome(label, content, settings, result, attempts, null)
    result
}
