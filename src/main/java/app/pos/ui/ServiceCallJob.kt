/*
 * Runs one settings sync when invoked: keyName and keyValue go to the printer's syncShopSettings,
 * and a null printer makes the call a no-op.
 */
package app.pos.ui

/**
 * Passes a key/value pair to the view model's [PosCartViewModel.receiptPrinter],
 * if one is set. Every [kind] runs the same call.
 */
internal class ServiceCallJob(
    val service: PosCartViewModel,
    val keyName: String,
    val keyValue: String,
    val kind: Int
) {
    suspend operator fun invoke() {
        service.receiptPrinter?.syncShopSettings(keyName, keyValue)
    }
}
