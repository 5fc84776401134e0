/*
 * OUT OF THE BUILD (README names it): the kinds of app.auth.DialogClickListener that no dialog builds any
 * more (an older splash dialog, purchase entry back, settings sign-out); those screens use their own
 * listeners now. Kept as they stood.
 */
package app.auth
import androidx.navigation.fragment.NavHostFragment
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.menu.CategoryCatalog
import app.pos.ui.CategoryEditSheet
import app.settings.SettingsDialogFragment
import com.oblelin.datafleepos.ui.auth.SplashFragment
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

internal class DialogClickListenerUnbuilt(
    val target: Any,
    val kind: Int,
) {
    fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                // The fragment's dialog state and reference are cleared before its host activity
                // finishes, so no stale dialog is kept. If the fragment is detached, activity is
                // null and nothing finishes.
                val fragment = target as SplashFragment
                fragment.dialogState = null
                fragment.activeDialog?.dismiss()
                fragment.activeDialog = null
                fragment.isDialogVisible = false
                fragment.activity?.finish()
            }
            5 -> {
                NavHostFragment.findNavController(target as PurchaseEntryFragment).popBackStack()
            }
            else -> {
                // Every kind outside 0–7 lands here and is treated as a sign-out request. Because
                // it runs in lifecycleScope, the sign-out is cancelled if the fragment's lifecycle
                // is destroyed.
                val fragment = target as SettingsFragment
                fragment.lifecycleScope.launch {
                    fragment.signOut()
                }
            }
        }
    }
}
