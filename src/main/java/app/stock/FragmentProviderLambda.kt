/*
 * Dispatches on an index fixed at construction to one small action over an untyped target. The
 * actions are: call a FragmentProvider, run a Unit action, size a null array to a flow array,
 * return the target as a specific fragment type, or look up the settings navigation graph's back
 * stack entry for a settings fragment. Many indices, and every index outside 0 to 28, forward to
 * another instance of this class, so a chain of instances resolves until it reaches a
 * non-forwarding index. The target's runtime type must match what its index casts to, or invoke
 * throws ClassCastException.
 */
package app.stock

import app.auth.FragmentProvider
import kotlinx.coroutines.flow.Flow
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment
import com.oblelin.datafleepos.ui.reports.DailySalesFragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.datafleepos.ui.reports.TopProductsFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.ProductsDataFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.oblelin.datafleepos.ui.syncqueue.SyncQueueFragment
import com.oblelin.pos.R

class FragmentProviderLambda(private val target: Any, private val index: Int) : () -> Any? {
    /**
     * Wraps a plain action under index 1, so invoking it runs the action and yields Unit.
     */
    constructor(action: () -> Unit) : this(action, 1)
    override fun invoke(): Any? = when (index) {
        0 -> (target as FragmentProvider).invoke()
        1 -> {
            (target as () -> Unit).invoke()
            Unit
        }
        // Only allocates a fresh array holding one null slot per flow; for example, three flows
        // give a three-element array of nulls. No flow is collected here.
        2 -> arrayOfNulls<Any>((target as Array<Flow<*>>).size)
        // Returns the target unchanged; the cast only checks that it is a PurchaseEntryFragment.
        3 -> target as PurchaseEntryFragment
        // Forwards to the nested instance and returns whatever that instance's own index yields.
        4 -> (target as FragmentProviderLambda).invoke()
        5 -> target as PurchaseListFragment
        6 -> (target as FragmentProviderLambda).invoke()
        7 -> target as DailySalesFragment
        8 -> (target as FragmentProviderLambda).invoke()
        9 -> target as ReportsFragment
        10 -> (target as FragmentProviderLambda).invoke()
        11 -> target as TopProductsFragment
        12 -> (target as FragmentProviderLambda).invoke()
        13 -> target as SaleDetailFragment
        14 -> (target as FragmentProviderLambda).invoke()
        // Indices 15 to 21 all perform this same lookup and differ only in the fragment type they
        // cast to, so every settings screen resolves the one entry scoped to the settings graph.
        15 -> NavigationHelper.findNavController(target as BackupRestoreFragment).getBackStackEntry(R.id.settings_nav_graph)
        16 -> NavigationHelper.findNavController(target as PaymentSetupFragment).getBackStackEntry(R.id.settings_nav_graph)
        17 -> NavigationHelper.findNavController(target as PrinterSetupFragment).getBackStackEntry(R.id.settings_nav_graph)
        18 -> NavigationHelper.findNavController(target as PrivacyDataFragment).getBackStackEntry(R.id.settings_nav_graph)
        19 -> NavigationHelper.findNavController(target as ProductsDataFragment).getBackStackEntry(R.id.settings_nav_graph)
        20 -> NavigationHelper.findNavController(target as StaffModeSettingsFragment).getBackStackEntry(R.id.settings_nav_graph)
        21 -> NavigationHelper.findNavController(target as StoreProfileFragment).getBackStackEntry(R.id.settings_nav_graph)
        22 -> target as GlobalCatalogueBrowserFragment
        23 -> (target as FragmentProviderLambda).invoke()
        24 -> target as MySupportRequestsFragment
        25 -> (target as FragmentProviderLambda).invoke()
        26 -> target as SupportFragment
        27 -> (target as FragmentProviderLambda).invoke()
        // Index 28 is the last direct case; any other index, including negative ones, falls
        // through to forwarding.
        28 -> target as SyncQueueFragment
        else -> (target as FragmentProviderLambda).invoke()
    }
}
