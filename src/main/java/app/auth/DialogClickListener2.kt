/*
 * Serves many dialogs with one DialogInterface.OnClickListener: type picks the action, and the
 * context and self slots carry what that action needs, cast on click. The two secondary
 * constructors fix type 1 and type 11. Type 10 opens a table-name dialog whose Confirm button gets
 * a type 11 listener, which then passes the typed name to the same handler. Types 8, 9 and 15 use
 * which as an index into a list or array, so they belong on item-list dialogs; a button click
 * gives a negative which and would throw. Several types hand their work to a view model or
 * lifecycle scope by launching a task object.
 */
package app.auth

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import app.orders.PendingOrder
import app.orders.QrOrdersBottomSheet
import app.pos.ui.PosProductEventHandler
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DialogClickListener2(val type: Int, val context: Any?, val self: Any?) :
    DialogInterface.OnClickListener {
    /**
     * Builds the type 11 listener used as the Confirm button of the table-name dialog that type 10
     * creates.
     */
    constructor(otpField: EditText, component: PosProductEventHandler) : this(11, component, otpField)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            3 -> {
                // "Discard & Exit" of the Explore Mode back prompt: the back callback steps aside and
                // the press goes on to the activity, which leaves the dashboard.
                val fragment = context as DashboardFragment
                (self as OnBackPressedCallback).isEnabled = false
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            5 -> {
                // Shares the day-end summary via WhatsApp, then WhatsApp Business, then any app
                val fragment = context as DayEndFragment
                val summary = self as String
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.TEXT", summary)
                intent.setPackage("com.whatsapp")
                // The copies keep the action, type and text and differ only in target package; the
                // chooser copy has none, so any app can receive it.
                val businessIntent = Intent(intent)
                businessIntent.setPackage("com.whatsapp.w4b")
                val chooserIntent = Intent(intent)
                chooserIntent.setPackage(null)
                // Each startActivity failure, such as no app installed for the package, falls
                // through to the next intent; a failure of the chooser is swallowed too.
                var result = runCatching { fragment.startActivity(intent) }
                if (result.exceptionOrNull() != null) {
                    result = runCatching { fragment.startActivity(businessIntent) }
                }
                if (result.exceptionOrNull() != null) {
                    runCatching {
                        fragment.startActivity(
                            Intent.createChooser(chooserIntent, fragment.getString(R.string.day_end_share_whatsapp))
                        )
                    }
                }
            }

            6 -> {
                val fragment = context as ExpensesFragment
                val entity = self as ExpenseEntity
                fragment.deleteExpense(entity)
            }

            7 -> {
                // The reject confirmation of the QR orders sheet.
                val sheet = context as QrOrdersBottomSheet
                sheet.viewModel.rejectOrder(self as PendingOrder)
            }

            // which is the tapped row's position and is used directly as the list index.
            9 -> (context as PosProductEventHandler).invoke((self as Array<String>)[which])

            10 -> {
                // Asks for a table name before continuing
                val fragment = context as PosFragment
                val handler = self as PosProductEventHandler
                val text = EditText(fragment.requireContext())
                text.hint = "e.g. Table 14, Patio 2, T-5"
                text.maxLines = 1
                val layout = FrameLayout(fragment.requireContext())
                // Padding is converted from dp, so the input keeps the same inset on every screen
                // density.
                layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(8), fragment.dpToPx(24), fragment.dpToPx(8))
                layout.addView(text)
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("Enter Table Name / Number")
                builder.setView(layout)
                // Cancel has no listener and only closes the dialog.
                builder.setPositiveButton("Confirm", DialogClickListener2(text, handler))
                builder.setNegativeButton("Cancel", null)
                builder.show()
            }

            11 -> {
                val text = self as EditText
                val handler = context as PosProductEventHandler
                val name = text.text?.toString()?.trim() ?: ""
                // A blank or missing name falls back to Table 1, so the handler always receives a
                // non-empty name.
                if (name.isNotEmpty()) {
                    handler.invoke(name)
                } else {
                    handler.invoke("Table 1")
                }
            }

            14 -> {
                val fragment = context as ProductListFragment
                val product = self as ProductEntity
                val viewModel = fragment.viewModel
                viewModel.deleteProduct(product)
            }

            else -> {
                // Every type not matched above, including negative values, lands here.
                val fragment = context as MySupportRequestsFragment
                val item = self as Map<*, *>
                val viewModel = fragment.viewModel
                viewModel.archiveRequest(item)
            }
        }
    }
}
