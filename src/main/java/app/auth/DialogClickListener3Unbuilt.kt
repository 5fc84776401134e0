/*
 * OUT OF THE BUILD (README names it): DialogClickListener3's staff-member kind, which no dialog builds
 * any more (the staff settings screen adds members itself). Kept as it stood.
 */
package app.auth
import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.model.StaffMember
import app.repository.RefundChoiceRequiredException
import app.repository.RefundTender
import app.saledetail.SaleDetailCallback
import app.text.StringUtils
import app.widget.textString
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

internal class DialogClickListener3Unbuilt(
    val primary: Any,
    val secondary: Any,
    val tertiary: Any,
    val quaternary: Any,
    val kind: Int,
) {
    fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            else -> {
                // Adds a staff member with the trimmed name and PIN, then redraws container from
                // fragment.staffMembers. Blank names are ignored, and the PIN is not checked here.
                val nameInput = primary as TextInputEditText
                val pinInput = secondary as TextInputEditText
                val fragment = tertiary as StaffModeSettingsFragment
                val container = quaternary as LinearLayout
                val name = (nameInput.text?.toString() ?: "").trim()
                val pin = (pinInput.text?.toString() ?: "").trim()
                if (!name.isBlank()) {
                    fragment.staffMembers.add(StaffMember(name, pin))
                    StaffModeSettingsFragment.renderStaffChips(container, fragment)
                }
            }
        }
    }
}
