/*
 * OUT OF THE BUILD (README names it): the kinds of MultiActionClickListener that no screen builds any
 * more (customer add form, voice input items, staff chips, ...); those screens run their own listeners.
 * Kept as they stood.
 */
package app.auth
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.viewModelScope
import app.model.StaffMember
import app.speech.VoiceInputBottomSheet
import app.ui.common.TextColors
import app.util.readText
import app.validation.isValidPhone
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.customers.CustomerAddFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import java.io.File

internal class MultiActionClickListenerUnbuilt : View.OnClickListener {
    val kind: Int
    val owner: Any?
    val arg1: Any?
    val arg2: Any?

    constructor(arg1: EditText, arg2: EditText, owner: CustomerAddFragment) {
        kind = 2
        this.arg1 = arg1
        this.arg2 = arg2
        this.owner = owner
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = owner as LoginFragment
                val emailField = arg1 as EditText
                val passwordField = arg2 as EditText
                // The password is sent as its exact text, unlike the email, which goes through
                // readText.
                fragment.viewModel.signIn(readText(emailField), passwordField.text.toString())
            }
            1 -> {
                val dialog = owner as com.google.android.material.bottomsheet.BottomSheetDialog
                @Suppress("UNCHECKED_CAST")
                val callback = arg1 as (Any?) -> Unit
                val selectedTypeRef = arg2 as Ref.ObjectRef<*>
                // The dialog closes before the callback runs. The callback gets whatever the ref
                // holds at tap time, which may be null.
                dialog.dismiss()
                callback.invoke(selectedTypeRef.element)
            }
            2 -> {
                val fragment = owner as CustomerAddFragment
                val nameField = arg1 as EditText
                val phoneField = arg2 as EditText
                val name = readText(nameField)
                val phone = readText(phoneField)
                // Checks run in order: an empty name, then an invalid phone. Each sets an error on
                // its own field, focuses it and returns.
                if (name.isEmpty()) {
                    nameField.error = fragment.getString(R.string.customer_name)
                    nameField.requestFocus()
                    return
                }
                if (!isValidPhone(phone)) {
                    phoneField.error = "Enter a valid phone number (7–15 digits)"
                    phoneField.requestFocus()
                    return
                }
                val viewModel = fragment.viewModel
                // A name that can pass the isEmpty check but is only spaces is caught here and
                // reported through requestPage, not as a field error.
                if (name.trim().isBlank()) {
                    viewModel.requestPage(R.string.customer_name_required)
                    return
                }
                viewModel.viewModelScope.launch {
                    viewModel.addCustomer(name, phone)
                }
            }
            3 -> {
                val sheet = owner as VoiceInputBottomSheet
                val product = arg1 as ProductEntity
                val chip = arg2 as Chip
                // Accepting a suggestion adds the product with quantity 1.0, removes its chip, and
                // then refreshes the chip group's visibility.
                sheet.addPendingItem(product, 1.0)
                sheet.chipGroup.removeView(chip)
                sheet.updateChipsVisibility()
            }
            4 -> {
                val expandedRef = owner as Ref.BooleanRef
                val preview = arg1 as View
                val expand = arg2 as ImageView
                // Flips the shared flag. 0 and 8 are View.VISIBLE and View.GONE, so the preview
                // and the arrow icon follow the flag.
                expandedRef.element = !expandedRef.element
                preview.visibility = if (expandedRef.element) 0 else 8
                expand.setImageResource(if (expandedRef.element) R.drawable.ic_expand_less else R.drawable.ic_expand_more)
            }
            6 -> {
                val fragment = owner as StaffModeSettingsFragment
                val member = arg1 as StaffMember
                val chipsContainer = arg2 as LinearLayout
                // The chips are rebuilt from the list after the removal, so the container shows
                // the remaining members.
                fragment.staffMembers.remove(member)
                fragment.renderStaffChips(chipsContainer)
            }
        }
    }
}
