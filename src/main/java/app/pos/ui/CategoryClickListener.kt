/*
 * Handles clicks in the category editor sheet, with actionId choosing the behaviour. Ids 0 and 1
 * close the sheet. Id 2 opens a four-option icon menu whose picks go to DialogClickListener. Any
 * other id saves the category; the save is refused while pendingPresetFlag is set or the name is
 * blank, and otherwise saveCategory runs on the IO dispatcher.
 */
package app.pos.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.auth.DialogClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click handler for the category editor sheet; [actionId] selects which button it serves.
 */
internal class CategoryClickListener(private val sheet: CategoryEditSheet, private val actionId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> sheet.dismissSheet()
            1 -> sheet.dismissSheet()
            2 -> {
                val items = arrayOf(
                    "Browse All Preset Icons",
                    "Choose from Gallery",
                    "Take Photo with Camera",
                    "Reset to Default Icon",
                )
                val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(sheet.requireContext())
                builder.setTitle("Category Icon Options")
                builder.setItems(items, DialogClickListener(sheet, 3))
                builder.setNegativeButton("Cancel", null)
                builder.show()
            }
            else -> {
                if (sheet.pendingPresetFlag) {
                    Toast.makeText(
                        sheet.requireContext(),
                        "Please wait, image is still processing...",
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    // Null text becomes an empty string, so an untouched field takes the
                    // blank-name branch.
                    val name = sheet.inputName.text?.toString()?.trim().orEmpty()
                    if (!name.isBlank()) {
                        // Disabled before the coroutine starts so another tap cannot launch a
                        // second save.
                        sheet.btnSave.isEnabled = false
                        // View state is read here on the main thread and passed as plain values
                        // into the IO coroutine.
                        val switch = sheet.switchActive
                        val active = switch.isChecked
                        val sel = sheet.selectedPreset
                        val presetId = sel?.id
                        val imagePath = sheet.selectedImagePath
                        // Tied to the view lifecycle, so the save coroutine is cancelled if the
                        // sheet's view is destroyed first.
                        sheet.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            sheet.saveCategory(imagePath, name, presetId, active)
                        }
                    } else {
                        sheet.inputName.setError("Category name cannot be blank")
                    }
                }
            }
        }
    }
}
