/*
 * Sends taps from unrelated screens through one listener. Its kind picks the action, and owner,
 * arg1 and arg2 are cast to that action's types. The actions are: signing in, passing a dialog's
 * choice to a callback, adding a customer, accepting a voice-suggested product, toggling a
 * preview, opening an add-customer dialog from a sale, removing a staff member, and clearing a
 * shop logo. Only the three-argument constructor sets kind itself. Other callers must pass a kind
 * whose casts match the objects they supply, or onClick throws ClassCastException.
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

class MultiActionClickListener : View.OnClickListener {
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

    constructor(owner: Any?, arg1: Any?, arg2: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.arg1 = arg1
        this.arg2 = arg2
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
                val dialog = owner as na.e_2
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
            5 -> {
                val dialog = owner as i.f_2
                val fragment = arg1 as SaleDetailFragment
                val phone = arg2 as String?
                dialog.dismiss()
                // Builds the form in code: a vertical container (orientation 1) holding a name
                // field and a phone field whose input type 3 is the phone class.
                val container = LinearLayout(fragment.requireContext())
                container.orientation = 1
                container.setPadding(48, 16, 48, 0)
                val nameField = EditText(fragment.requireContext())
                nameField.hint = fragment.getString(R.string.customer_name)
                nameField.maxLines = 1
                TextColors.setEditTextColors(nameField)
                val phoneField = EditText(fragment.requireContext())
                phoneField.hint = fragment.getString(R.string.customer_phone)
                phoneField.maxLines = 1
                phoneField.inputType = 3
                TextColors.setEditTextColors(phoneField)
                container.addView(nameField)
                container.addView(phoneField)
                val builder = cd.d_2(fragment.requireContext())
                builder.u(R.string.add_customer)
                (builder.c as i.b_2).u = container
                // Saving is handled by AddCustomerClickListener, which gets both fields, the
                // fragment and the sale's phone, which may be null.
                builder.s(R.string.save, AddCustomerClickListener(nameField, phoneField, fragment, phone))
                builder.q(android.R.string.cancel, null)
                builder.v()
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
            else -> {
                val fragment = owner as StoreProfileFragment
                val logoPreview = arg1 as ImageView
                val removeLogo = arg2 as MaterialButton
                // Resets the stored URI, shows the bundled brand logo and hides the remove button.
                fragment.logoUri = ""
                logoPreview.setImageResource(R.drawable.oblelin_brand_logo)
                removeLogo.visibility = 8
                val context = fragment.requireContext()
                // Any exception while deleting the cached logo file is swallowed, so the reset
                // above still stands.
                try {
                    val cacheFile = File(File(context.filesDir, "logos"), "shop_logo_cached.jpg")
                    if (cacheFile.exists()) {
                        cacheFile.delete()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
