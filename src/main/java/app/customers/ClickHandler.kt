/*
 * Routes clicks from many unrelated screens through one View.OnClickListener: the action code
 * picks a branch, and target and data are cast to the types that branch expects before it runs.
 * Each branch ends in its own return, and no state is kept between clicks; the only state is the
 * three constructor values fixed when the listener is built. A caller must pair each action code
 * with the matching target and data types, because a mismatch fails with a ClassCastException when
 * the view is tapped, not when the listener is created. Any code not matched by 0 to 28 falls into
 * the final branch.
 */
package app.customers

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar as Banner
import app.menu.CategoryCatalog
import app.currency.CurrencyFormatter
import app.dashboard.DashboardRecentOrderUiModel
import accessibility.AccessibilityPrefs
import app.expense.viewmodel.ExpenseRowAdapter
import app.dayend.ShiftViewHolder
import app.dialogs.DialogActionListener
import app.auth.DialogClickListener
import app.dispatch.DispatchingFunction
import app.onboarding.coroutines.BusinessType as EntryGroup
import app.onboarding.coroutines.OrderMode as EntryRow
import app.dayend.MultiModeAdapter
import androidx.appcompat.app.AlertDialog as ChoiceDialog
import app.picker.PickerRequests
import app.pos.ui.CashPaymentDialogFragment
import app.pos.ui.CategoryDrawerAdapter
import app.pos.ui.CategoryEditSheet
import app.pos.ui.CategoryItemUiModel
import app.pos.ui.CurrencyMath
import app.pos.ui.TableGridAdapter
import app.pos.ui.VariantViewHolder
import app.stock.AuditItemViewHolder
import app.stock.ProductViewHolder
import app.stock.StockAuditMenuHandler
import app.result.ResultLauncher
import app.settings.ui.DisplayDensityListener
import app.settings.ui.SettingsEntityUpdater
import app.settings.ui.SettingsSwitchListener
import app.settings.ui.SwitchToggleClickListener
import app.speech.VoiceInputBottomSheet
import com.oblelin.datafleepos.data.local.DisplayDensity as StorageLocation
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AlertDialog.Builder as DialogBuilder
import app.ui.style.DialogStyle
import app.expense.viewmodel.ExpenseRowAdapter as VariantSelection
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.insights.AiInsightsFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.oblelin.pos.R
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import purchase.RemovedPurchaseLine

/**
 * Holds the action code and two untyped payloads. onClick only reads these fields, so one instance
 * can serve repeated clicks on the same view.
 */
class ClickHandler(
    val action: Int,
    val target: Any?,
    val data: Any?
) : View.OnClickListener {
    /**
     * The clicked view is used only by action 5, which forwards it to a nested handler; every
     * other branch ignores it.
     */
    override fun onClick(view: View) {
        when (action) {
            // Asks before deleting. The count in the message is the size of the selected id set at
            // click time, so three selected customers show 3. Nothing is deleted here: the
            // positive button hands off to DialogClickListener with code 2, and cancel just
            // closes.
            0 -> {
                val fragment = target as CustomersFragment
                val state = data as CustomerSelectionState
                val size = state.selectedIds.size
                val builder = AlertDialogBuilder(fragment.requireContext())
                builder.setTitle(R.string.action_delete)
                builder.setMessage(fragment.getString(R.string.confirm_delete_customers, size))
                builder.setPositiveButton(R.string.action_delete, DialogClickListener(fragment, 2))
                builder.setNegativeButton(android.R.string.cancel, null)
                // DialogStyle.apply receives the dialog returned by show(), so styling is applied
                // after the dialog exists.
                DialogStyle.apply(builder.show())
                return
            }
            1 -> {
                val dlg = target as ChoiceDialog
                val fragment = data as DashboardFragment
                // The dialog is dismissed before navigating so it does not stay over the new
                // destination.
                dlg.dismiss()
                (fragment.activity as? MainActivity)?.navigateToDestination(R.id.premiumUpgradeFragment, null)
                    ?: fragment.navigateTo(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null)
                // If the host activity is not a MainActivity, the safe cast yields null and the
                // fragment's own navigateToDestination runs with the action id instead of the
                // destination id.
                return
            }
            2 -> {
                val fragment = target as DashboardFragment
                val order = data as DashboardRecentOrderUiModel
                // The order id travels under the key sale_id, which is the key the detail
                // destination has to read.
                fragment.navigateTo(R.id.saleDetailFragment, bundleOf("sale_id" to order.id))
                return
            }
            3 -> {
                val viewHolder = target as ShiftViewHolder
                val shift = data as CashShiftEntity
                // The view holder bound to this shift decides what a shift tap does.
                viewHolder.onShiftClick(shift)
                return
            }
            4 -> {
                val dlg = target as ChoiceDialog
                val fragment = data as AiInsightsFragment
                dlg.dismiss()
                // runCatching swallows any exception from navigate, such as an action the current
                // destination does not define. In that case the click only closes the dialog.
                runCatching {
                    fragment.findNavController()
                        .navigate(R.id.action_aiInsightsFragment_to_premiumUpgradeFragment, null, null)
                }
                return
            }
            5 -> {
                val banner = target as Banner
                (data as ClickHandler).onClick(view)
                banner.dismiss()
                return
            }
            6 -> {
                val adapter = target as MultiModeAdapter
                val row = data as EntryRow
                (adapter.secondary as (EntryRow) -> Unit).invoke(row)
                return
            }
            7 -> {
                val adapter = target as MultiModeAdapter
                val group = data as EntryGroup
                (adapter.secondary as (EntryGroup) -> Unit).invoke(group)
                return
            }
            8 -> {
                val editText = target as EditText
                val dialog = data as CashPaymentDialogFragment
                // A blank, unparsable or negative entry falls back to the bill total. That means
                // tendering exactly the bill and a change of 0.
                val amtStr = editText.text?.toString()?.trim()?.toString()

                val amt = (amtStr ?: "").toDoubleOrNull()
                val ttMinor = if (amt != null && amt >= 0.0) CurrencyMath.toMinorUnits(amt, dialog.currencyCode) else dialog.billTotalMinor
                // Change is clamped at zero. With a bill of 25000 minor units, an entry worth
                // 30000 gives 5000, but an entry worth 20000 gives max(0, -5000) = 0.
                val chMinor = max(0L, ttMinor - dialog.billTotalMinor)

                // Convert back to major units
                val ttR = CurrencyMath.toMajorUnits(ttMinor, dialog.currencyCode)
                // Both values are converted back from minor units, so the result bundle carries
                // major-unit doubles while the arithmetic above stays in whole minor units.
                val chR = CurrencyMath.toMajorUnits(chMinor, dialog.currencyCode)

                Log.d("CashPayment", "buttonCompleteCash clicked: tenderedPaise=$ttMinor, changePaise=$chMinor, billTotalPaise=${dialog.billTotalMinor}")
                // The result is delivered under cash_payment_request with confirmed always true.
                // The tendered amount is sent even when it is below the bill.
                dialog.setFragmentResult("cash_payment_request", bundleOf(
                    "confirmed" to true,
                    "tendered_amount" to ttR,
                    "change_amount" to chR
                ))
                // Dismissal comes after the result is set, so the result is sent before the dialog
                // goes away.
                dialog.dismiss()
                return
            }
            9 -> {
                val adapter = target as CategoryDrawerAdapter
                // The clicked category model is passed straight to the adapter's listener.
                adapter.listener.invoke(data as CategoryItemUiModel)
                return
            }
            10 -> {
                val key = target as String
                val sheet = data as CategoryEditSheet
                // target is a preset key. An unknown key gives null, and the click then does
                // nothing.
                val preset = CategoryCatalog.findByKey(key)
                if (preset != null) {
                    sheet.showPreset(preset)
                }
                return
            }
            11 -> {
                val fragment = target as PosFragment
                val recyclerView = data as RecyclerView

                val ap = fragment.accessibilityPrefs
                // Cycle to the next display density
                val newLocation = when (ap.level()) {
                    StorageLocation.COMPACT -> StorageLocation.COMFORTABLE
                    StorageLocation.COMFORTABLE -> StorageLocation.ACCESSIBLE
                    StorageLocation.ACCESSIBLE -> StorageLocation.COMPACT
                }
                val keyPref = "pref_display_density"

                // apply() updates the in-memory preferences at once and writes to disk later.
                // Reads made right after on the same preferences object already see the new
                // density.
                ap.prefs.edit().putString(keyPref, newLocation.value).apply()

                val newSpan = fragment.gridSpanCount()
                (recyclerView.layoutManager as? GridLayoutManager)?.spanCount = newSpan
                return
            }
            12 -> {
                val adapter = target as TableGridAdapter
                // The table key string is handed to the adapter's table click callback.
                adapter.onTableClick.invoke(data as String)
                return
            }
            13 -> {
                val vh = target as VariantViewHolder
                val selection = data as VariantSelection
                val pos = vh.bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the row is being removed or rebound,
                // and the tap is ignored then. Otherwise the position indexes the adapter's variant items,
                // so that list must be in the same order as the adapter.
                if (pos != RecyclerView.NO_POSITION) {
                    selection(pos)
                }
                return
            }
            14 -> {
                val dlg = target as ChoiceDialog
                val dialogResult = data as (Boolean) -> Unit

                dlg.dismiss()
                // This branch always reports false to the callback, after the dialog is closed.
                dialogResult.invoke(false)
                return
            }
            15 -> {
                val phrases = target as ArrayList<String>
                val sheet = data as VoiceInputBottomSheet
                val currentText = sheet.textExamplePhrase.text.toString()
                // Rotate to next position (wrapping around)
                val currentIndex = phrases.indexOf(currentText)
                // Wraps past the end: with 3 phrases and the third one showing, (2 + 1) % 3 = 0
                // brings back the first.
                val nextIndex = (currentIndex + 1) % phrases.size
                sheet.textExamplePhrase.text = phrases[nextIndex]
                return
            }
            16 -> {
                val viewHolder = target as ProductViewHolder
                val v = data as View
                // Nothing happens while the holder has no bound product.
                viewHolder.product?.let { product ->
                    // Determine if we are in selection mode or just tapped
                    if (v.isSelected || viewHolder.selectionEnabled) {
                        // In selection mode - toggle selection
                        viewHolder.onSelectionChanged.invoke(product, !v.isSelected)
                    } else {
                        // Normal click
                        viewHolder.onEdit(product)
                    }
                }
                return
            }
            17 -> {
                val fragment = target as StockAuditFragment
                val anchor = data as ImageView

                val popup = PopupMenu(fragment.requireContext(), anchor)
                // Item ids 1 to 4 identify the filters that StockAuditMenuHandler receives. The
                // order values keep them in this sequence.
                popup.menu.add(0, 1, 0, "All Products")
                popup.menu.add(0, 2, 1, "Only Not Counted")
                popup.menu.add(0, 3, 2, "Only Discrepancies")
                popup.menu.add(0, 4, 3, "Only Counted")

                popup.setOnMenuItemClickListener(StockAuditMenuHandler(fragment))
                popup.show()
                return
            }
            18 -> {
                val viewHolder = target as AuditItemViewHolder
                val anchor = data as View

                val item = viewHolder.item
                item?.let { auditItem ->
                    val popup = PopupMenu(anchor.context, viewHolder.moreButton)
                    popup.menu.add(0, 1, 0, "Mark as Matched (${CurrencyFormatter.format(auditItem.product.price)})")
                    popup.menu.add(0, 2, 1, "Set Count to 0")
                    if (auditItem.isCounted) {
                        // The reset option appears only for items already counted.
                        popup.menu.add(0, 3, 2, "Reset to Uncounted")
                    }

                    // The holder and the item bound at the moment the popup opens are captured
                    // into code 6. The menu choice applies to that item even if the row is rebound
                    // before it is picked.
                    popup.setOnMenuItemClickListener(PopupMenuClickListener(6, viewHolder, auditItem))
                    popup.show()
                }
                return
            }
            19 -> {
                val f = target as PurchaseEntryFragment
                val removed = data as RemovedPurchaseLine
                val viewModel = f.viewModel
                val item = removed.item
                // Restore the removed line at its original position unless it is already in the list.
                viewModel._uiState.update { state ->
                    if (state.items.any { it.id == item.id }) {
                        // A line whose id is already in the list is left alone, so a second tap on
                        // undo restores it only once.
                        state
                    } else {
                        val list = state.items.toMutableList()
                        // The saved index is clamped to 0..size. Index 7 in a list that now holds
                        // 4 lines is inserted at 4, the end.
                        list.add(removed.index.coerceIn(0, list.size), item)
                        state.copy(items = list)
                    }
                }
                return
            }
            20 -> {
                val dlg = target as ChoiceDialog
                val fragment = data as ReportsFragment
                dlg.dismiss()
                // As in case 4, a failed navigate is swallowed and the click only closes the
                // dialog.
                runCatching {
                    fragment.findNavController()
                        .navigate(R.id.action_reportsFragment_to_premiumUpgradeFragment, null, null)
                }
                return
            }
            21 -> {
                val fragment = target as BackupRestoreFragment
                val switch = data as SwitchCompat
                // The switch itself is wrapped with code 19 and given to updateSettings. This branch
                // does not read isChecked here, unlike case 24.
                @Suppress("UNCHECKED_CAST")
                fragment.viewModel.updateSettings(DispatchingFunction(switch, 19) as (SettingsEntity) -> SettingsEntity)
                return
            }
            22 -> {
                val fragment = target as BackupRestoreFragment
                val text = data as TextView
                val prefs = fragment.requireContext().getSharedPreferences("oblelin_backup_prefs", Context.MODE_PRIVATE)
                // Removing custom_backup_uri makes later reads of that key fall back to the
                // default location. apply() updates memory at once, so the label refresh on the
                // next line already sees the removal.
                prefs.edit().remove("custom_backup_uri").apply()
                fragment.updateBackupLocationText(text)
                Toast.makeText(fragment.requireContext(), "Reset to default app storage", Toast.LENGTH_SHORT).show()
                return
            }
            23 -> {
                // The connection type sits in a Ref.ObjectRef, so this reads its value at click
                // time. Other code holding the same ref can change element after the listener is
                // built.
                val connectionType = target as Ref.ObjectRef<String>
                val fragment = data as PrinterSetupFragment
                if (connectionType.element == "BLUETOOTH") {
                    // Only BLUETOOTH requests permission first, with the printer refresh to run
                    // afterwards. Every other type refreshes straight away.
                    fragment.requestBluetoothPermissionThen { fragment.viewModel.refreshPrinterStatus() }
                } else {
                    fragment.viewModel.refreshPrinterStatus()
                }
                return
            }
            24 -> {
                val sw = target as SwitchCompat
                val fragment = data as PrivacyDataFragment
                // A CompoundButton toggles before its click listener runs, so isChecked here is
                // already the new state.
                fragment.viewModel.updateSettings(SettingsEntityUpdater(sw.isChecked, 1))
                return
            }
            25 -> {
                val dlg = target as ChoiceDialog
                val fragment = data as PrivacyDataFragment
                dlg.dismiss()
                try {
                    val nav = fragment.findNavController()
                    nav.navigate(R.id.backupRestoreFragment, null, null)
                } catch (e: Exception) {
                    // Unlike cases 4 and 20, a failed navigation is not silent: a toast tells the
                    // user where to export by hand.
                    Toast.makeText(fragment.requireContext(), "Please go to Settings > Backup and restore to export.", Toast.LENGTH_SHORT).show()
                }
                return
            }
            26 -> {
                val fragment = target as SettingsFragment
                val ap = data as AccessibilityPrefs
                val prefs = ap.prefs
                val gridView = fragment.layoutInflater.inflate(R.layout.dialog_counter_display_grid, null)

                // Density selection
                val radioGroupDensity = gridView.findViewById<RadioGroup>(R.id.radio_group_density)
                val radioAccessible = gridView.findViewById<RadioButton>(R.id.radio_accessible)
                val radioComfortable = gridView.findViewById<RadioButton>(R.id.radio_comfortable)
                val radioCompact = gridView.findViewById<RadioButton>(R.id.radio_compact)

                // Show Grid Button
                val switchShowGrid = gridView.findViewById<MaterialSwitch>(R.id.switch_show_grid_btn)
                val rowToggleGrid = gridView.findViewById<View>(R.id.row_toggle_grid_pos)

                // Every control is set from saved values before its listener is attached. Seeding
                // the dialog therefore does not fire any listener or write back to preferences.
                when (ap.level()) {
                    StorageLocation.ACCESSIBLE -> radioAccessible?.isChecked = true
                    StorageLocation.COMFORTABLE -> radioComfortable?.isChecked = true
                    StorageLocation.COMPACT -> radioCompact?.isChecked = true
                }

                switchShowGrid?.isChecked = prefs.getBoolean("pref_show_grid_btn", true)
                switchShowGrid?.setOnCheckedChangeListener(SettingsSwitchListener(ap, 1))
                // Tapping the whole row goes through SwitchToggleClickListener with the switch, so
                // the row and the switch act as one control.
                rowToggleGrid?.setOnClickListener(SwitchToggleClickListener(switchShowGrid, 1))

                // Pin Category
                val switchPinCategory = gridView.findViewById<MaterialSwitch>(R.id.switch_pin_category_tablet)
                val rowPinCategory = gridView.findViewById<View>(R.id.row_toggle_pin_category)

                switchPinCategory?.isChecked = prefs.getBoolean("pref_pin_category_tablet", true)
                switchPinCategory?.setOnCheckedChangeListener(SettingsSwitchListener(ap, 2))
                rowPinCategory?.setOnClickListener(SwitchToggleClickListener(switchPinCategory, 2))

                // Billing Product Images
                val checkboxBillingImages = gridView.findViewById<CheckBox>(R.id.checkbox_hide_billing_product_images)
                checkboxBillingImages.isChecked = prefs.getBoolean("pref_hide_billing_product_images", false)
                // The hide-images checkbox defaults to false, whereas the two switches above
                // default to true.
                checkboxBillingImages.setOnCheckedChangeListener(SettingsSwitchListener(ap, 3))

                // Density Listener
                radioGroupDensity?.setOnCheckedChangeListener(DisplayDensityListener(ap))

                val builder = DialogBuilder(fragment.requireContext())
                builder.setTitle("Counter Display Grid")
                builder.setView(gridView)
                // Done has no listener. Each control already has its own listener, so Done only
                // closes the dialog.
                builder.setPositiveButton("Done", null)
                builder.show()
                return
            }
            27 -> {
                val fragment = target as StaffModeSettingsFragment
                val listContainer = data as LinearLayout

                val context = fragment.requireContext()
                // The form is built in code rather than inflated, and setPadding takes raw pixels,
                // not dp.
                val dialogView = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(50, 20, 50, 10)
                }
                val inputNameLayout = TextInputLayout(context).apply { hint = "Staff / Cashier Name" }
                val inputName = TextInputEditText(context).apply { isSingleLine = true }
                inputNameLayout.addView(inputName)

                val inputCodeLayout = TextInputLayout(context).apply { hint = "Staff ID / Number (Optional, e.g. 01)" }
                val inputCode = TextInputEditText(context).apply { isSingleLine = true }
                inputCodeLayout.addView(inputCode)

                dialogView.addView(inputNameLayout)
                dialogView.addView(inputCodeLayout)

                val builder = DialogBuilder(context)
                builder.setTitle("Add Staff Member")
                builder.setView(dialogView)
                // Both inputs and the list container go to DialogActionListener with code 4, which
                // has everything it needs when Add is pressed; Cancel closes with no change.
                builder.setPositiveButton("Add", DialogActionListener(inputName, inputCode, fragment, listContainer, 4))
                builder.setNegativeButton("Cancel", null)
                builder.show()
                return
            }
            28 -> {
                val fragment = target as GlobalCatalogueBrowserFragment
                val editText = data as TextInputEditText
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // The text is read when the coroutine starts, and a null text becomes an empty
                    // string, so search always gets a non-null query. The job runs in the view's
                    // lifecycle scope and is cancelled when the view is destroyed.
                    val query = editText.text?.toString()?.trim().orEmpty()
                    fragment.viewModel.search(query)
                }
                return
            }
            else -> {
                val fragment = target as SupportFragment
                val pickImage = data as ResultLauncher
                // Reads the view state's current value at click time. The same button clears an
                // image that is already chosen and opens the picker only when none is chosen.
                val state = fragment.viewModel.viewState.value
                if (state.selectedImageUri != null) {
                    fragment.viewModel.clearInput(null)
                } else {
                    pickImage.launch(PickerRequests.create())
                }
                return
            }
        }
    }
}
