/*
 * Runs the staff-mode settings screen: a switch for staff mode, fields for changing the shared
 * staff PIN, a switch for printing who billed a receipt, and an editable list of staff members who
 * each have their own PIN. Stored settings arrive from the view model's flow and fill the
 * switches, the `settings` field and the in-memory `staffMembers` list. Chip close icons and the
 * add/edit dialog change only that list, and each change redraws the chips. The Save button checks
 * the PIN fields, encodes the list as JSON and sends everything in one `updateStaffConfig` call.
 * It then leaves the screen.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.model.StaffMember
import app.settings.ui.SettingsViewModel
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@AndroidEntryPoint
class StaffModeSettingsFragment : HiltFragment(R.layout.fragment_staff_mode_settings) {

    /**
     * The view model is scoped to the parent fragment, so this screen reads and writes the same
     * settings state as its parent, and `requireParentFragment()` throws if the fragment is hosted
     * without one. The parent (the navigation host) has no factory that builds it, so this
     * fragment's Hilt factory does.
     */
    val viewModel: SettingsViewModel by viewModels({ requireParentFragment() }, factoryProducer = { defaultViewModelProviderFactory })

    /**
     * Set to true after the first settings emission has been applied to the views.
     */
    var settingsLoaded = false
    /**
     * Latest settings entity from the flow; while it is still null, Save compares and keeps the
     * PIN against the fallback "0000".
     */
    var settings: SettingsEntity? = null

    // Store the temporary list of staff members for editing before saving
    val staffMembers = ArrayList<StaffMember>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "Staff & Cashier Settings"
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        val switchStaffMode = view.findViewById<SwitchCompat>(R.id.switch_staff_mode)
        val containerPinConfig = view.findViewById<View>(R.id.container_pin_config)
        val layoutCurrentPin = view.findViewById<TextInputLayout>(R.id.layout_current_pin)
        val inputCurrentPin = view.findViewById<TextInputEditText>(R.id.input_current_pin)
        val layoutNewPin = view.findViewById<TextInputLayout>(R.id.layout_new_pin)
        val inputNewPin = view.findViewById<TextInputEditText>(R.id.input_new_pin)
        val layoutConfirmPin = view.findViewById<TextInputLayout>(R.id.layout_confirm_pin)
        val inputConfirmPin = view.findViewById<TextInputEditText>(R.id.input_confirm_pin)
        val textPinError = view.findViewById<TextView>(R.id.text_pin_error)
        val buttonSave = view.findViewById<MaterialButton>(R.id.button_save)

        // Multiple staff elements
        val switchPrintBilledBy = view.findViewById<SwitchCompat>(R.id.switch_print_billed_by)
        val containerStaffChips = view.findViewById<LinearLayout>(R.id.container_staff_chips)
        val buttonAddStaff = view.findViewById<MaterialButton>(R.id.button_add_staff)

        // Add a new blank staff button handler
        buttonAddStaff.setOnClickListener {
            showAddEditStaffDialog(null, containerStaffChips)
        }

        // auto hide pin menu if staff mode is not turned on
        fun applyPinVisibilityForSwitch(isOn: Boolean) {
            // Visibility is driven by the switch's current state rather than the stored flag, so
            // toggling the switch shows or hides the PIN fields immediately.
            val visibility = if (isOn) View.VISIBLE else View.GONE
            containerPinConfig.visibility = visibility
            layoutCurrentPin.visibility = visibility
            layoutNewPin.visibility = visibility
            layoutConfirmPin.visibility = visibility
            // Hiding or showing also wipes any earlier validation message and field errors, so
            // stale errors never reappear on a later toggle.
            textPinError.visibility = View.GONE
            layoutCurrentPin.error = null
            layoutNewPin.error = null
            layoutConfirmPin.error = null
        }
        // CompoundButton also fires this listener when `isChecked` is set in code and the value
        // changes, so each settings emission that flips the switch also resets the error text.
        switchStaffMode.setOnCheckedChangeListener { _, isChecked ->
            applyPinVisibilityForSwitch(isChecked)
        }

        // Collection stops when the view drops below STARTED and restarts after. Every emission
        // overwrites the switches and the staff list with stored values, which discards unsaved
        // chip edits.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.settings.collect { entity ->
                    settings = entity
                    switchStaffMode.isChecked = entity.staffModeEnabled
                    switchPrintBilledBy.isChecked = entity.printBilledByEnabled

                    // Load multiple staffs from JSON string in settings
                    staffMembers.clear()
                    try {
                        // A blank or malformed `staffMembersJson` throws here and leaves the list empty,
                        // so the screen shows the empty-state text instead of chips.
                        val jsonList = Json.decodeFromString<List<StaffMember>>(entity.staffMembersJson)
                        staffMembers.addAll(jsonList)
                    } catch (e: Exception) {
                        staffMembers.clear() // Corrupted or empty
                    }

                    // Render chips of multiple staff
                    renderStaffChips(containerStaffChips)

                    // Unlike the switch listener, this sets visibility from the stored flag and
                    // leaves existing error messages untouched.
                    val pinVisibility = if (entity.staffModeEnabled) View.VISIBLE else View.GONE
                    containerPinConfig.visibility = pinVisibility
                    layoutCurrentPin.visibility = pinVisibility
                    layoutNewPin.visibility = pinVisibility
                    layoutConfirmPin.visibility = pinVisibility
                    settingsLoaded = true
                }
            }
        }

        buttonSave.setOnClickListener {
            val hasStaffMode = switchStaffMode.isChecked
            // PIN checks run only while the switch is on; with staff mode off, the flag, list and
            // receipt option are saved without any PIN input.
            if (hasStaffMode) {
                val inputPass = inputCurrentPin.text?.toString()
                val newPass = inputNewPin.text?.toString()
                val confirmPass = inputConfirmPin.text?.toString()

                // Allow blank inputs for Current PIN to edit them without touching password
                if (inputPass.isNullOrEmpty()) {
                    if (!newPass.isNullOrEmpty() || !confirmPass.isNullOrEmpty()) {
                        textPinError.text = "Enter the current PIN to set a new PIN."
                        textPinError.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    textPinError.visibility = View.GONE
                } else {
                    // The typed current PIN must equal the stored one exactly, with no trimming,
                    // so "1234 " does not match "1234".
                    val currentPin = settings?.staffPin ?: "0000"
                    if (inputPass != currentPin) {
                        textPinError.text = "Current PIN is incorrect."
                        textPinError.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                }

                // Example: new "1234" with confirm "123" stops here. New and confirm both "1234"
                // passes. Only one of the two filled also fails, because a blank string does not
                // equal a non-blank one.
                if (!newPass.isNullOrEmpty() || !confirmPass.isNullOrEmpty()) {
                    if (newPass != confirmPass) {
                        textPinError.text = "New PIN and Confirmation do not match."
                        textPinError.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                }
            }

            // Create JSON array from current active staff members list
            val updateJson = try {
                // If encoding fails, "[]" is sent, which saves an empty staff list.
                Json.encodeToString(staffMembers)
            } catch (e: Exception) {
                "[]"
            }
            
            val currentSetting = settings?.staffPin ?: "0000"
            // The typed new PIN replaces the stored one only when staff mode is on and the field
            // is non-empty. Example: with staff mode off and "9999" typed, the stored PIN stays as
            // it was. Reaching this point with a non-empty new PIN means the current PIN was
            // verified and the confirmation matched.
            val newSetting = inputNewPin.text?.toString()?.takeIf { hasStaffMode && it.isNotEmpty() } ?: currentSetting

            // The update is fired without waiting for a result; the toast and navigation follow
            // immediately.
            viewModel.updateStaffConfig(
                enabled = hasStaffMode,
                pin = newSetting,
                staffListJson = updateJson,
                showBilledBy = switchPrintBilledBy.isChecked
            )

            android.widget.Toast.makeText(
                requireContext(),
                "Staff restriction settings updated.",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            findNavController().navigateUp()
        }
    }

    companion object {
        /** The chip rebuild as the staff dialogs' shared click handlers call it. */
        @JvmStatic
        fun renderStaffChips(container: LinearLayout, fragment: StaffModeSettingsFragment) =
            fragment.renderStaffChips(container)
    }

    // Helper UI render box that creates Chips dynamically
    fun renderStaffChips(container: LinearLayout) {
        // Chips are rebuilt from scratch on every call, so the container always mirrors
        // `staffMembers` exactly.
        container.removeAllViews()

        if (staffMembers.isEmpty()) {
            val emptyStateContainer = TextView(requireContext()).apply {
                text = "No staff members added yet. Tap '+ Add Staff Member' below to add cashiers or waiters."
                setTextColor(ContextCompat.getColor(context, R.color.color_on_surface_variant))
                textSize = 12f
                setPadding(8, 8, 8, 8)
            }
            container.addView(emptyStateContainer)
            return
        }

        val chipGroup = ChipGroup(requireContext()).apply {
            // Multi-line mode lets chips wrap onto new rows instead of scrolling sideways.
            isSingleLine = false
        }

        staffMembers.forEach { member ->
            val chip = Chip(requireContext()).apply {
                text = member.displayName
                isCloseIconVisible = true
                setChipIconResource(R.drawable.ic_person)
                // The float setter takes pixels, so the icon size does not scale with screen
                // density.
                chipIconSize = 18f
                
                // Remove the staff member when the close icon is tapped
                setOnCloseIconClickListener {
                    // Removal uses `equals` and changes only the in-memory list; the stored list
                    // keeps the member until Save is pressed.
                    staffMembers.remove(member)
                    renderStaffChips(container)
                }
            }
            chipGroup.addView(chip)
        }
        container.addView(chipGroup)
    }

    /**
     * A null `member` means adding a new entry; a non-null one pre-fills the fields and later
     * replaces the entry with the same id.
     */
    private fun showAddEditStaffDialog(member: StaffMember?, containerRef: LinearLayout) {
        val dialogContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 8)
        }

        val nameInput = com.google.android.material.textfield.TextInputEditText(requireContext()).apply {
            hint = "Full Name (e.g. John Doe)"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            setText(member?.name ?: "")
        }
        val nameLayout = com.google.android.material.textfield.TextInputLayout(requireContext()).apply {
            boxBackgroundMode = com.google.android.material.textfield.TextInputLayout.BOX_BACKGROUND_OUTLINE
            addView(nameInput)
        }
        dialogContainer.addView(nameLayout)

        val codeInput = com.google.android.material.textfield.TextInputEditText(requireContext()).apply {
            hint = "Login Passcode / PIN (e.g. 1234)"
            // Numeric password input shows a number pad and masks the digits as they are typed.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setText(member?.code ?: "")
        }
        val codeLayout = com.google.android.material.textfield.TextInputLayout(requireContext()).apply {
            boxBackgroundMode = com.google.android.material.textfield.TextInputLayout.BOX_BACKGROUND_OUTLINE
            addView(codeInput)
        }
        dialogContainer.addView(codeLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 24
        })

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (member == null) "Add Staff Member" else "Edit Staff Member")
            .setView(dialogContainer)
            .setPositiveButton("Save") { _, _ ->
                val n = nameInput.text?.toString()?.trim()
                val p = codeInput.text?.toString()?.trim()
                // Name and PIN are trimmed before the check. The positive button still closes the
                // dialog after this early return, so rejected input is lost and the dialog must be
                // reopened.
                if (n.isNullOrEmpty() || p.isNullOrEmpty()) {
                    android.widget.Toast.makeText(requireContext(), "Both Name and PIN are required", android.widget.Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Prevent duplicate PIN number assignments across staff
                val dupePin = staffMembers.any { it.code == p && (member == null || it.id != member.id) }
                if (dupePin) {
                    android.widget.Toast.makeText(requireContext(), "This PIN is already assigned to another worker!", android.widget.Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                if (member == null) {
                    staffMembers.add(StaffMember(name = n, code = p))
                } else {
                    // If the list was reloaded while the dialog was open and the id is no longer
                    // there, the edit is dropped without a message.
                    val index = staffMembers.indexOfFirst { it.id == member.id }
                    if (index != -1) {
                        staffMembers[index] = member.copy(name = n, code = p)
                    }
                }
                // Redrawing here is the only way the new or edited member appears, since the list
                // itself does not notify the views.
                renderStaffChips(containerRef)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
