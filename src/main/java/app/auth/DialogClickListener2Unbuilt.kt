/*
 * OUT OF THE BUILD (README names it): the types of DialogClickListener2 that no dialog builds any more
 * (their screens now use their own listeners). Kept as they stood.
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

internal class DialogClickListener2Unbuilt(val type: Int, val context: Any?, val self: Any?) {
    constructor(
        scope: CoroutineScope, emailInput: EditText, fragment: RegisterFragment
    ) : this(1, fragment, emailInput)

    fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            // The older forms of types 3 and 7 (a dashboard item action, an order screen selection).
            -3 -> {
                val fragment = context as DashboardFragment
                val item = self as DashboardItem
                // Both dashboard types send their DashboardAction through actionGate with code 3
                // or 4 instead of running it directly.
                fragment.actionGate().execute(DashboardAction(fragment, item, 3))
            }
            -7 -> {
                val screen = context as OrderScreen
                val item = self as OrderItem
                screen.viewModel().select(item)
            }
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

            4 -> {
                val fragment = context as DashboardFragment
                val scope = self as CoroutineScope
                fragment.actionGate().execute(DashboardAction(fragment, scope, 4))
            }

            8 -> (context as PosScreen).onChoiceSelected((self as List<*>)[which] as Choice)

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

            15 -> (context as (Any?) -> Any?).invoke((self as List<*>)[which])

        }
    }
}
