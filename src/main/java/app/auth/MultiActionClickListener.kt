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
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.common.TextColors
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import java.io.File

class MultiActionClickListener : View.OnClickListener {
    val kind: Int
    val owner: Any?
    val arg1: Any?
    val arg2: Any?

    constructor(owner: Any?, arg1: Any?, arg2: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.arg1 = arg1
        this.arg2 = arg2
    }

    override fun onClick(v: View) {
        when (kind) {
            5 -> {
                val dialog = owner as AlertDialog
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
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle(R.string.add_customer)
                builder.setView(container)
                // Saving is handled by DialogClickListener3 kind 2, which gets both fields, the
                // fragment and the sale's phone, which may be null.
                builder.setPositiveButton(R.string.save, DialogClickListener3(nameField, phoneField, fragment, phone.orEmpty()))
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.show()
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
