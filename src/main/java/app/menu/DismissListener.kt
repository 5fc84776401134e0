/*
 * Dismiss listener of the dialogs that PaymentUtils builds; the kind picks the branch (0: the text
 * dialog, which hands the dismissal on to its optional DismissCallback).
 */
package app.menu

import android.content.DialogInterface
import app.ui.DismissCallback

class DismissListener(val callback: Any?, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            else -> (callback as DismissCallback?)?.onDismiss()
        }
    }
}
