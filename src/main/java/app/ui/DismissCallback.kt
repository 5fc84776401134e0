/*
 * Called once when a dialog shown by PaymentUtils.showTextDialog is dismissed.
 */
package app.ui

fun interface DismissCallback {
    fun onDismiss()
}
