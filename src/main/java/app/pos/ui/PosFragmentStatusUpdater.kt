/*
 * Applies one of three updates to a POS fragment and reads the untyped value by mode. Mode 0
 * launches PosFragmentJobs with code 2 in the given scope. Mode 1 shows the selected staff member
 * on the chip. Other modes show a UiMessage as a short toast.
 */
package app.pos.ui

import android.widget.Toast
import app.model.StaffMember
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun PosFragmentStatusUpdater(
    fragment: PosFragment,
    value: Any?,
    mode: Int
) {
    when (mode) {
        // The value must be a CoroutineScope here, and the launch is not awaited.
        0 -> {
            (value as CoroutineScope).launch { PosFragmentActions(fragment, 2).run() }
        }
        1 -> {
            val staff = value as StaffMember?
            if (staff != null) {
                fragment.binding!!.taxChip.text = staff.displayName
                fragment.binding!!.taxChip.isCloseIconVisible = true
            } else {
                // With no staff selected, the chip shows the settings label, or "Staff" if that
                // label is blank or whitespace, and always hides the close icon.
                if (!fragment.viewModel.checkoutState.value.settings.staffLabel.isBlank()) {
                    fragment.binding!!.taxChip.text = fragment.viewModel.checkoutState.value.settings.staffLabel
                    fragment.binding!!.taxChip.isCloseIconVisible = false
                } else {
                    fragment.binding!!.taxChip.text = "Staff"
                    fragment.binding!!.taxChip.isCloseIconVisible = false
                }
            }

        }

        else -> {
            val message = value as UiMessage
            val context = fragment.requireContext()
            // Resource messages resolve their string id with the args spread as format arguments,
            // while raw lines are shown as given.
            val text = when (message) {
                is Resource -> fragment.requireContext().getString(message.resId, *message.args.toTypedArray())
                is RawTextLine -> message.text
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}

/** The name the staff chip shows while no staff member is picked. */
private val com.oblelin.datafleepos.data.local.entity.SettingsEntity.staffLabel: String get() = defaultStaffName
