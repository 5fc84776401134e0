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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.common.Choice
import app.dashboard.DashboardAction
import app.dashboard.DashboardItem
import app.main.MainTask
import app.orders.OrderItem
import app.orders.OrderScreen
import app.pos.ui.PosProductEventHandler
import app.pos.PosScreen
import app.pos.PosTask
import app.shared.SharedTask
import app.util.Views
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.auth.SplashFragment
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

class DialogClickListener2(val type: Int, val context: Any?, val self: Any?) :
    DialogInterface.OnClickListener {
    constructor(
        scope: CoroutineScope, emailInput: EditText, fragment: RegisterFragment
    ) : this(1, fragment, emailInput)

    /**
     * Builds the type 11 listener used as the Confirm button of the table-name dialog that type 10
     * creates.
     */
    constructor(otpField: EditText, component: PosProductEventHandler) : this(11, component, otpField)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {
                // Forgot-password dialog: the address must be a non-blank email before a reset is requested
                val fragment = context as LoginFragment
                val emailInput = self as EditText
                val viewModel = fragment.viewModel
                val entered = Views.textOf(emailInput)
                val uiState = viewModel.uiStateFlow
                val email = entered.trim().lowercase(Locale.ROOT)
                if (email.isBlank()) {
                    // copy keeps the rest of the UI state and changes only the error message.
                    uiState.value = uiState.value.copy(
                        errorMessage = "Enter the email address used for this shop account."
                    )
                } else if (!AuthViewModel.isValidEmail(email)) {
                    uiState.value = uiState.value.copy(
                        errorMessage = "Password reset needs a valid registered email address, not a phone number."
                    )
                } else {
                    // The reset request runs in the view model's scope, so closing the dialog does
                    // not cancel it.
                    viewModel.viewModelScope.launch(block = LoginTask(0, null, viewModel, email))
                }
            }

            1 -> {
                // Hands the registered email back to the previous screen and leaves
                val emailInput = self as EditText
                val fragment = context as RegisterFragment
                // Any failure while reading or navigating is swallowed, for example
                // findNavController throwing when the fragment is detached. With no previous
                // entry, the email is not handed back but the pop still runs.
                runCatching {
                    val email = emailInput.text.toString().trim().lowercase(Locale.ROOT)
                    val navController = fragment.findNavController()
                    navController.previousBackStackEntry?.savedStateHandle?.set("registeredEmail", email)
                    navController.popBackStack()
                }
            }

            2 -> {
                val fragment = context as SplashFragment
                val action = self as SplashAction
                // The dialog references and the showing flag are cleared before the action runs,
                // so the action sees no policy dialog in progress.
                fragment.policyCallback = null
                fragment.policyDialog?.dismiss()
                fragment.policyDialog = null
                fragment.isPolicyDialogShowing = false
                action.invoke()
            }

            3 -> {
                val fragment = context as DashboardFragment
                val item = self as DashboardItem
                // Both dashboard types send their DashboardAction through actionGate with code 3
                // or 4 instead of running it directly.
                fragment.actionGate().execute(DashboardAction(fragment, item, 3))
            }

            4 -> {
                val fragment = context as DashboardFragment
                val scope = self as CoroutineScope
                fragment.actionGate().execute(DashboardAction(fragment, scope, 4))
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
                val viewModel = fragment.viewModel
                val id = entity.id
                viewModel.viewModelScope.launch(block = ScopedTask(viewModel, id, null, 12))
            }

            7 -> {
                val screen = context as OrderScreen
                val item = self as OrderItem
                screen.viewModel().select(item)
            }

            // which is the tapped row's position and is used directly as the list index.
            8 -> (context as PosScreen).onChoiceSelected((self as List<*>)[which] as Choice)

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

            12 -> {
                val activity = context as MainActivity
                val value = self as String
                activity.lifecycleScope.launch(block = MainTask(activity, value, null, 0))
            }

            13 -> {
                val fragment = context as ProductEditFragment
                val value = self as String
                // changesConfirmed is set before submit and the snapshot is taken after it, so the
                // submitted state becomes the saved baseline.
                fragment.changesConfirmed = true
                fragment.viewModel.submit(value, null)
                fragment.savedSnapshot = fragment.currentSnapshot()
            }

            14 -> {
                val fragment = context as ProductListFragment
                val product = self as ProductEntity
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(block = PosTask(viewModel, product, null, 8, false))
            }

            15 -> (context as (Any?) -> Any?).invoke((self as List<*>)[which])

            else -> {
                // Every type not matched above, including negative values, lands here.
                val fragment = context as MySupportRequestsFragment
                val item = self as Map<*, *>
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(block = SharedTask(4, null, viewModel, item))
            }
        }
    }
}
