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
internal fun PrintCoordinator.printJob(
    role: PrinterRole,
    content: String,
    label: String,
): suspend CoroutineScope.() -> PrintResult = {
    val settings: SettingsEntity = settingsRepository.getSettings()
    val endpoint = when (role.ordinal) {
        0 -> settings.printerEndpoint()
        1 -> settings.secondaryPrinterEndpoint()
        else -> throw NoWhenBranchMatchedException()
    }
    val attempts = 1
    val result = printerManager.print(content, endpoint)
    recordPrintResult(label, content, settings, result, attempts, null)
    result
}
