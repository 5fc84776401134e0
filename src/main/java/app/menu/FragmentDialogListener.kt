/*
 * Dismiss listener of a fragment's dialog. Kind 2: the reports screen's locked-feature dialog,
 * whose dismissal clears the shown-once flag so that a later locked state shows it again.
 */
package app.menu

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment

class FragmentDialogListener(private val fragment: Fragment, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            2 -> (fragment as ReportsFragment).hiltInjected = false
        }
    }
}
