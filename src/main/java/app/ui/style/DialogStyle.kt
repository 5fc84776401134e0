/*
 * Applies the app's dialog text colours to a dialog that is already shown.
 */
package app.ui.style

import androidx.appcompat.app.AlertDialog
import app.ui.common.TextColors

object DialogStyle {
    fun apply(dialog: AlertDialog) = TextColors.applyDialogColors(dialog)
}
