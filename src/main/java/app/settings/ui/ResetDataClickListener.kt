/*
 * Handles a tap from the privacy-data screen: mode 0 navigates back, and any other mode builds,
 * wires up and shows a reset-data confirmation dialog. The dialog is kept in
 * fragment.consentDialog so that a second tap while it is open does nothing. Record counts load in
 * a coroutine and fill in the dialog after it may already be on screen. Every checkbox change,
 * card tap, select-all tap and edit of the confirmation text ends in
 * PrivacyDataFragment.updateCategoryViews, which recomputes the dialog state from all three
 * checkboxes. The delete button reads the checkboxes and cloud switch when it is tapped.
 */
package app.settings.ui

import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.language.LanguageUtil
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * mode picks the behaviour: 0 only navigates back, and every other value opens the dialog.
 */
class ResetDataClickListener(val fragment: PrivacyDataFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> NavigationHelper.findNavController(fragment).popBackStack()
            else -> {
                // Without this guard a fast double tap would build a second dialog and overwrite
                // the stored reference, leaving the first dialog orphaned but still on screen.
                val existing = fragment.consentDialog
                if (existing != null && existing.isShowing) {
                    return
                }

                // The parent is null because the view is handed to the dialog through setView and
                // is never attached to a fragment container.
                val v = fragment.layoutInflater.inflate(R.layout.dialog_reset_data, null)

                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setView(v)
                // Non-cancelable, so the back key and taps outside do not close the dialog; only
                // the buttons wired below dismiss it.
                builder.setCancelable(false)

                val d = builder.create()
                // The reference is stored before show so the guard above sees it on the next tap;
                // the dismiss listener set next is registered with the same fragment.
                fragment.consentDialog = d

                d.setOnDismissListener(app.menu.DismissAction(fragment, 3))
                // A transparent window background means the inflated layout supplies the only
                // visible background.
                d.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // ADJUST_RESIZE makes the window shrink when the keyboard opens for the
                // confirmation field, so the field and buttons stay reachable instead of being
                // covered.
                d.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                val cardProducts: LinearLayout = v.findViewById(R.id.card_reset_products)
                val cardSales: LinearLayout = v.findViewById(R.id.card_reset_sales)
                val cardCustomers: LinearLayout = v.findViewById(R.id.card_reset_customers)

                val cbProducts: MaterialCheckBox = v.findViewById(R.id.cb_reset_products)
                val cbSales: MaterialCheckBox = v.findViewById(R.id.cb_reset_sales)
                val cbCustomers: MaterialCheckBox = v.findViewById(R.id.cb_reset_customers)

                val tvProducts: TextView = v.findViewById(R.id.tv_count_products)
                val tvSales: TextView = v.findViewById(R.id.tv_count_sales)
                val tvCustomers: TextView = v.findViewById(R.id.tv_count_customers)

                // The lookup is nullable, so a layout without this title view skips the
                // assignment; a localized language uses the string resource and otherwise the
                // fixed English label.
                val tvCustomersTitle: TextView? = v.findViewById(R.id.tv_reset_customers_title)
                tvCustomersTitle?.text = if (LanguageUtil.currentLanguage().isLocalized) {
                    fragment.getString(R.string.reset_customers_title)
                } else {
                    "Customers & Credit Ledger"
                }

                val tvCounter: TextView = v.findViewById(R.id.tv_category_counter)
                val btnSelectAll: TextView = v.findViewById(R.id.btn_select_all)

                val switchCloud: SwitchCompat = v.findViewById(R.id.switch_reset_cloud)
                val cloudCard: View = v.findViewById(R.id.row_reset_cloud)
                val iconCloud: ImageView = v.findViewById(R.id.iv_cloud_icon)
                val descCloud: TextView = v.findViewById(R.id.tv_cloud_desc)

                val etConfirm: EditText = v.findViewById(R.id.et_reset_confirm)
                val btnExport: TextView = v.findViewById(R.id.btn_export_data)

                val btnCancel: MaterialButton = v.findViewById(R.id.btn_cancel)
                val btnDelete: MaterialButton = v.findViewById(R.id.btn_delete)

                // Tied to the view lifecycle, so the count job is cancelled if the fragment's view
                // is destroyed; launch returns at once and the rest of the setup runs before the
                // counts arrive.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    val counts = kotlinx.coroutines.coroutineScope {
                        // Each withContext suspends until it finishes, so the three queries run
                        // one after another, not in parallel. The products figure adds categories,
                        // and the customers figure adds credit records, so 40 products and 5
                        // categories show as 45.
                        val shop = fragment.viewModel.settingsRepository.getSettings().shopId
                        val db = fragment.viewModel.appDatabase
                        val pCounts = withContext(kotlinx.coroutines.Dispatchers.IO) { db.productDao().countProducts(shop) + db.categoryDao().getCategoriesForShop(shop).size }
                        val sCount = withContext(kotlinx.coroutines.Dispatchers.IO) { db.saleDao().getSalesForShop(shop).size }
                        val cCount = withContext(kotlinx.coroutines.Dispatchers.IO) { db.customerDao().countCustomers(shop) + db.customerLedgerDao().getAllLedgerEntries(shop).size }
                        Triple(pCounts, sCount, cCount)
                    }
                    val (productCount, saleCount, customerCount) = counts

                    // After withContext the coroutine is back on the lifecycle scope's main
                    // dispatcher, which is where views may be updated.
                    tvProducts.text = fragment.getString(R.string.products_found, productCount)
                    tvSales.text = fragment.getString(R.string.sales_found, saleCount)
                    tvCustomers.text = fragment.getString(R.string.customers_found, customerCount)
                }

                // Defaults: only products selected, cloud reset off. These are set before any
                // listener is attached, so they fire nothing, and updateCategoryViews is then
                // called once by hand to bring the counter, cards and delete button in line.
                cbProducts.isChecked = true
                cbSales.isChecked = false
                cbCustomers.isChecked = false
                switchCloud.isChecked = false

                PrivacyDataFragment.updateCategoryViews(
                    etConfirm, cardProducts, cardSales, cardCustomers, tvCounter, btnSelectAll, fragment, btnDelete, cbProducts, cbSales, cbCustomers
                )

                // A card tap toggles its checkbox, and that change reaches the ResetCheckListener
                // attached below.
                cardProducts.setOnClickListener(app.auth.CheckBoxToggleListener(cbProducts, 2))
                cardSales.setOnClickListener(app.auth.CheckBoxToggleListener(cbSales, 3))
                cardCustomers.setOnClickListener(app.auth.CheckBoxToggleListener(cbCustomers, 1))

                // All three listeners get the same full set of views, so a change to any box
                // recomputes the whole dialog state.
                cbProducts.setOnCheckedChangeListener(ResetCheckListener(cardProducts, cbProducts, cardSales, cbSales, cardCustomers, cbCustomers, tvCounter, fragment, btnSelectAll, etConfirm, btnDelete, 0))
                cbSales.setOnCheckedChangeListener(ResetCheckListener(cardProducts, cbProducts, cardSales, cbSales, cardCustomers, cbCustomers, tvCounter, fragment, btnSelectAll, etConfirm, btnDelete, 1))
                cbCustomers.setOnCheckedChangeListener(ResetCheckListener(cardProducts, cbProducts, cardSales, cbSales, cardCustomers, cbCustomers, tvCounter, fragment, btnSelectAll, etConfirm, btnDelete, 2))

                // Select-all and the confirmation text watcher go through the same view set, so
                // typing in the field can change the delete button's state just as a checkbox
                // does.
                btnSelectAll.setOnClickListener(app.auth.FormClickListener2(etConfirm, cardProducts, cardSales, cardCustomers, tvCounter, btnSelectAll, fragment, btnDelete, cbProducts, cbSales, cbCustomers))
                cloudCard.setOnClickListener(SwitchToggleListener(switchCloud, 3))
                switchCloud.setOnCheckedChangeListener(app.pos.ui.CheckedChangeListener(iconCloud, descCloud, fragment, 1))
                etConfirm.addTextChangedListener(app.auth.FormTextWatcher(etConfirm, cardProducts, cardSales, cardCustomers, tvCounter, btnSelectAll, fragment, btnDelete, cbProducts, cbSales, cbCustomers))

                btnExport.setOnClickListener(app.customers.ClickHandler(25, d, fragment))
                btnCancel.setOnClickListener(app.dashboard.DialogDismissClickListener(d, 8))
                // The delete handler receives the checkboxes and switch themselves, not their
                // values, so it acts on the selection current at the moment of the tap.
                btnDelete.setOnClickListener(app.auth.ActionClickListener(cbProducts, cbSales, cbCustomers, switchCloud, fragment, btnDelete, d, 4))

                // Shown only after every listener is wired, so no early interaction goes
                // unhandled.
                d.show()
            }
        }
    }
}
