/*
 * Positive-button handler of dialogs built in code; the kind picks the branch and the four values
 * are cast to what that branch expects. Kind 4 is the staff settings' "Add Staff Member" dialog:
 * name and code inputs, the StaffModeSettingsFragment and the chip container to redraw.
 */
package app.dialogs

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import app.model.StaffMember
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment

class DialogActionListener(
    val first: Any?,
    val second: Any?,
    val target: Any?,
    val extra: Any?,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            4 -> {
                val name = (first as EditText).text?.toString()?.trim().orEmpty()
                val code = (second as EditText).text?.toString()?.trim().orEmpty()
                val fragment = target as StaffModeSettingsFragment
                // The name is required; the staff number is optional.
                if (name.isEmpty()) return
                fragment.staffMembers.add(StaffMember(name = name, code = code))
                fragment.renderStaffChips(extra as LinearLayout)
            }
        }
    }
}
