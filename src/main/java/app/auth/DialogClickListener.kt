/*
 * Routes a dialog button or list-item click to one of several screen actions, chosen by the kind
 * code given at construction. Each branch casts target to the type its kind expects, so a
 * mismatched pair throws ClassCastException only when the click happens. Only kind 3 reads which,
 * as the index of the chosen list item; the other kinds act the same for any button. Deletions run
 * as coroutines in the owner's scope, so onClick returns before they finish. The kinds no dialog
 * builds any more stand in DialogClickListenerUnbuilt.kt, out of the build.
 */
package app.auth

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.menu.CategoryCatalog
import app.pos.ui.CategoryEditSheet
import androidx.fragment.app.DialogFragment
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Click listener shared by several dialogs; [kind] selects the action
 * performed on [target].
 */
class DialogClickListener(
    val target: Any,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        when (kind) {
            // Kind 0 sets the target checkbox to checked, whichever button was pressed.
            0 -> {
                (target as MaterialCheckBox).isChecked = true
            }
            2 -> {
                val viewModel = (target as CustomersFragment).viewModel
                // The selection is copied at click time, and an empty selection launches nothing.
                val selected = viewModel.selectedIds.value.toList()
                if (selected.isNotEmpty()) {
                    // Because it runs in viewModelScope, the deletion continues after the dialog
                    // closes and stops only when the ViewModel is cleared.
                    viewModel.viewModelScope.launch {
                        viewModel.deleteCustomers(selected)
                    }
                }
            }
            3 -> {
                val sheet = target as CategoryEditSheet
                // 0: pick an icon, 1: gallery, 2: camera, 3: suggest from the entered name
                when (which) {
                    0 -> {
                        val icons = CategoryCatalog.categories
                        val labels = icons.map { it.label }.toTypedArray()
                        // A second dialog lists the icon labels in catalog order, so the tapped
                        // index maps straight back to icons[index].
                        MaterialAlertDialogBuilder(sheet.requireContext())
                            .setTitle("Choose an Icon")
                            .setItems(labels) { _, index -> sheet.showPreset(icons[index]) }
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
                    1 -> {
                        try {
                            sheet.pickGalleryLauncher.launch("image/*")
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(sheet.requireContext(), "No gallery app found on this device.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    2 -> {
                        // A detached sheet has no context, and the click then does nothing.
                        val context = sheet.context
                        if (context != null) {
                            // If permission is already granted the camera opens directly;
                            // otherwise the request goes through cameraPermissionLauncher.
                            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                                sheet.launchCamera()
                            } else {
                                sheet.cameraPermissionLauncher.launch("android.permission.CAMERA")
                            }
                        }
                    }
                    3 -> {
                        // Missing text becomes an empty string before the icon suggestion.
                        val name = sheet.inputName.text?.toString()
                        sheet.showPreset(CategoryCatalog.resolveCategory(name ?: ""))
                    }
                }
            }
            4 -> {
                val viewModel = (target as ProductListFragment).viewModel
                // Unlike kind 2, there is no empty-selection check here; deleteSelectedProducts
                // works from the ViewModel's own selection.
                viewModel.viewModelScope.launch {
                    viewModel.deleteSelectedProducts()
                }
            }
            6 -> {
                val fragment = target as InvoiceTemplatesFragment
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.printbridge")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // runCatching swallows any failure to start the view intent, so a missing handler
                // leaves the click with no visible effect.
                runCatching { fragment.startActivity(intent) }
            }
            7 -> {
                (target as DialogFragment).dismiss()
            }
        }
    }
}
