/*
 * OUT OF THE BUILD (README names it): the branches of ActionClickListener that no file of the app
 * builds any more (add purchase line, staff-lock settings); those screens run their own listeners
 * now. Kept as they stood.
 */
package app.auth
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import input.TextFieldUtils
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import purchase.PurchaseEntryError
import app.security.PinHasher
import staff.StaffModes
import util.PurchaseInputs
import app.menu.InputValidator
import app.menu.EmptyCategoryPresets
import app.menu.InvalidResult

internal class ActionClickListenerUnbuilt(
    val branch: Int,
    val first: Any?,
    val second: Any?,
    val third: TextView,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (branch) {
            3 -> {
                val cfEntryVm = first as PurchaseEntryFragment
                val etQtyPEF = second as TextInputEditText
                val etCostPEF = third as TextInputEditText
                val tilProductPEF = seventh as TextInputLayout
                val tilQtyPEF = fourth as TextInputLayout
                val tilCostPEF = fifth as TextInputLayout
                val inputField = sixth as AutoCompleteTextView
                val viewModel = cfEntryVm.viewModel
                val qtyStr = etQtyPEF.text?.toString().orEmpty()
                val costStr = etCostPEF.text?.toString().orEmpty()
                val state = viewModel.state
                // The product comes from the view-model state, not from the text in the product
                // field, so typed text without a selection still counts as no product.
                val product: ProductEntity? = state.value.selectedProduct
                val errors = LinkedHashSet<PurchaseEntryError>()
                if (product == null) {
                    errors.add(PurchaseEntryError.NO_PRODUCT)
                }
                val quantity = PurchaseInputs.parseQuantity(qtyStr)
                if (quantity == null) {
                    errors.add(PurchaseEntryError.INVALID_QUANTITY)
                }
                // Without a product, 0.0 is passed so cost parsing still runs. All three problems
                // are then reported at once.
                val costMinor = PurchaseInputs.parseCostMinor(product?.costPrice ?: 0.0, costStr)
                if (costMinor == null) {
                    errors.add(PurchaseEntryError.INVALID_COST)
                }
                var qtyMap: Set<PurchaseEntryError> = errors
                if (errors.isEmpty() && product != null && quantity != null && costMinor != null) {
                    state.update { current ->
                        val items = current.items.toMutableList()
                        // A product already in the list is merged, not duplicated. For example, an
                        // existing quantity of 2 plus a new 3 gives 5, at the newly entered cost.
                        val index = items.indexOfFirst { it.productId == product.id }
                        if (index >= 0) {
                            // The product is already listed: its quantity grows and the new cost applies.
                            val existing = items[index]
                            items[index] = PurchaseInputs.withQuantityAndCost(existing, quantity + existing.quantity, costMinor)
                        } else {
                            // A new line gets a random id and timestamp. Costs use a fixed factor
                            // of 100: costMinor 1250 gives unitCost 12.5 and unitCostMinor 1250.
                            // With quantity 3, lineTotal is 37.5 and lineTotalMinor is 3750.
                            // withQuantityAndCost is then applied with the same quantity and cost.
                            val lineId = UUID.randomUUID().toString()
                            val unitCost = costMinor / 100.0
                            val createdAt = System.currentTimeMillis()
                            val unitCostMinor = Math.rint(unitCost * 100.0).toLong()
                            val lineTotal = quantity * unitCost
                            val lineTotalMinor = Math.rint(100.0 * lineTotal).toLong()
                            items.add(
                                PurchaseInputs.withQuantityAndCost(
                                    PurchaseItemEntity(
                                        lineId, "", product.name, product.id, product.sku, product.unit,
                                        quantity, unitCost, unitCostMinor, lineTotal, lineTotalMinor, createdAt
                                    ),
                                    quantity,
                                    costMinor
                                )
                            )
                        }
                        // selectedProduct is cleared in the same update, so the next add needs a
                        // fresh selection.
                        current.copy(selectedProduct = null, items = items)
                    }
                    qtyMap = emptySet()
                }
                // Errors are set or cleared per field, as in the edit branch, so stale messages go
                // away.
                tilProductPEF.error = if (qtyMap.contains(PurchaseEntryError.NO_PRODUCT)) cfEntryVm.getString(R.string.purchase_error_select_product) else null
                tilQtyPEF.error = if (qtyMap.contains(PurchaseEntryError.INVALID_QUANTITY)) cfEntryVm.getString(R.string.purchase_error_quantity) else null
                tilCostPEF.error = if (qtyMap.contains(PurchaseEntryError.INVALID_COST)) cfEntryVm.getString(R.string.purchase_error_cost) else null
                // On success the form resets for the next entry. The product text is cleared with
                // filtering off, so no dropdown opens; quantity returns to "1" and cost is
                // emptied.
                if (qtyMap.isEmpty()) {
                    inputField.setText("", false)
                    etQtyPEF.setText("1")
                    etCostPEF.setText("")
                }
            }
            else -> {
                val fragment = first as StaffModeSettingsFragment
                val tvErrorSM = second as TextView
                val switchLockEnableSM = third as SwitchCompat
                val etCurrentPinSM = seventh as TextInputEditText
                val etNewPinSM = fourth as TextInputEditText
                val etConfirmPinSM = fifth as TextInputEditText
                val switchRequirePinSM = sixth as SwitchCompat

                // Nothing happens until the fragment has loaded settings.
                val settings: SettingsEntity = fragment.settings ?: return

                val storedPin = settings.staffPinHash
                val lockEnabled = settings.staffLockEnabled

                // Any earlier error is hidden first; each failing check below shows it again with
                // its own message.
                tvErrorSM.visibility = View.GONE
                val enabled = switchLockEnableSM.isChecked
                val currentPin = etCurrentPinSM.text?.toString().orEmpty().trim()
                val newPin = etNewPinSM.text?.toString().orEmpty().trim()
                val confirmPin = etConfirmPinSM.text?.toString().orEmpty().trim()
                // The mode key and the require-PIN switch are saved by every successful path
                // below.
                val staffMode = StaffModes.keyOf(fragment.selectedMode)
                val requirePin = switchRequirePinSM.isChecked

                // Turning the lock off requires the current PIN, but only if the lock is currently
                // on. If it was already off, settings save without a PIN.
                if (!enabled) {
                    if (lockEnabled) {
                        if (currentPin.isEmpty()) {
                            tvErrorSM.visibility = View.VISIBLE
                            tvErrorSM.text = "Please enter your current PIN to disable Staff Lock."
                            return
                        } else {
                            val isCurrentCorrect = PinHasher.verifyPin(currentPin, storedPin)
                            if (!isCurrentCorrect) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "Current PIN is incorrect."
                                return
                            }
                        }
                    }

                    // The stored PIN is kept by default. The replacement described below needs the
                    // entered PIN to be exactly 4 characters.
                    var pinToSave = storedPin
                    if (currentPin.length == 4) {
                        // A stored PIN that is not hashed yet is replaced by the entered one.
                        if (storedPin != null && !storedPin.isBlank() && !PinHasher.isHashed(storedPin)) {
                            pinToSave = currentPin
                        }
                    }

                    // Saves with the lock off, then confirms with a toast and leaves the screen.
                    fragment.viewModel.saveStaffSettings(false, pinToSave, staffMode, requirePin)
                    Toast.makeText(fragment.requireContext(), "Staff Settings Saved", Toast.LENGTH_SHORT).show()
                    fragment.findNavController().popBackStack()

                } else {
                    // Turning the lock on needs no current PIN. If a stored PIN exists and both
                    // new fields are empty, the stored PIN is reused.
                    if (!lockEnabled) {
                        // Staff Lock is being turned on: a new PIN is needed unless one is already stored
                        var pinToSave = storedPin
                        var isFourDigit = false
                        // Typing in either new field commits to a new PIN. For example, "12a4" or
                        // a confirmation alone fails with the 4-digit message, and "1234" with
                        // confirmation "1235" fails with the mismatch message.
                        if (newPin.isNotEmpty() || confirmPin.isNotEmpty()) {
                            if (newPin.length == 4 && newPin.all { it.isDigit() }) {
                                isFourDigit = true
                                if (newPin != confirmPin) {
                                    tvErrorSM.visibility = View.VISIBLE
                                    tvErrorSM.text = "New PIN and Confirmation PIN do not match."
                                    return
                                }
                                pinToSave = newPin
                            }

                            if (!isFourDigit) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "PIN must be exactly 4 digits."
                                return
                            }
                        } else if (storedPin.isNullOrBlank()) {
                            tvErrorSM.visibility = View.VISIBLE
                            tvErrorSM.text = "Please enter a 4-digit PIN to enable Staff Lock."
                            return
                        }

                        // pinToSave is either the newly entered PIN or the unchanged stored one.
                        fragment.viewModel.saveStaffSettings(true, pinToSave, staffMode, requirePin)
                        Toast.makeText(fragment.requireContext(), "Staff Lock Enabled", Toast.LENGTH_SHORT).show()
                        fragment.findNavController().popBackStack()

                    } else {
                        // Staff Lock was already on: either the PIN changes or only the other settings do
                        if (newPin.isNotEmpty() || confirmPin.isNotEmpty()) {
                            // Changing PIN explicitly
                            val isCurrentCorrect = PinHasher.verifyPin(currentPin, storedPin)
                            if (!isCurrentCorrect) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "Current PIN is incorrect."
                                return
                            }

                            var isFourDigit = false
                            if (newPin.length == 4 && newPin.all { it.isDigit() }) {
                                isFourDigit = true
                                if (newPin != confirmPin) {
                                    tvErrorSM.visibility = View.VISIBLE
                                    tvErrorSM.text = "New PIN and Confirmation PIN do not match."
                                    return
                                }
                            }

                            if (!isFourDigit) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "New PIN must be exactly 4 digits."
                                return
                            }

                            // The new PIN is passed exactly as typed, after trimming.
                            fragment.viewModel.saveStaffSettings(true, newPin, staffMode, requirePin)
                            Toast.makeText(fragment.requireContext(), "PIN & Staff settings updated!", Toast.LENGTH_SHORT).show()
                            fragment.findNavController().popBackStack()

                        } else {
                            // Not changing PIN, just updating the other staff settings
                            if (currentPin.isEmpty()) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "Please enter your current PIN to change Staff settings."
                                return
                            }
                            val isCurrentCorrect = PinHasher.verifyPin(currentPin, storedPin)
                            if (!isCurrentCorrect) {
                                tvErrorSM.visibility = View.VISIBLE
                                tvErrorSM.text = "Current PIN is incorrect."
                                return
                            }
                            // The stored PIN is passed back unchanged, so only the lock state,
                            // mode and require-PIN setting are rewritten.
                            fragment.viewModel.saveStaffSettings(true, storedPin, staffMode, requirePin)
                            Toast.makeText(fragment.requireContext(), "Staff Settings Saved", Toast.LENGTH_SHORT).show()
                            fragment.findNavController().popBackStack()
                        }
                    }
                }
            }
        }
    }
}
