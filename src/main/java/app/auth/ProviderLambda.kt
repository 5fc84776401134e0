/*
 * Packs many small zero-argument callbacks into one class, and invoke() picks the work by kind.
 * Each branch casts receiver and host to the types it expects and returns what it builds. Most
 * branches choose a ViewModel provider factory for a fragment from a lazily created store owner.
 * Two branches work from a Context and a name, one detaches a listener under a lock, and the last
 * group passes a fragment's activity and a value from host to HiltViewModelFactory.createInternal. The creator must pair each
 * kind with matching receiver and host objects, because the casts are only checked when invoke()
 * runs.
 */
package app.auth

import android.content.Context
import androidx.datastore.dataStoreFile
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.controllers.BaseConstraintController
import app.datastore.DataStoreDelegate
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.auth.SplashFragment
import com.oblelin.datafleepos.ui.customers.CustomerAddFragment
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.diagnostics.DiagnosticsFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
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
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import kotlin.jvm.internal.Lambda
import app.orders.QrOrdersBottomSheet
import app.pos.ui.MerchantQrPaymentFragment

/**
 * kind selects the branch. receiver is the fragment, Context or object the branch acts on. host
 * carries the second input: a Lazy, a String, a listener or an object with a value, depending on
 * kind. The fields are set once at construction and only read in invoke(). The arity 0 passed to
 * Lambda matches Function0, so an instance fits wherever a () -> Any is expected.
 */
class ProviderLambda(@JvmField val kind: Int, @JvmField val receiver: Any, @JvmField val host: Any) :
    Lambda<Any>(0), Function0<Any> {
    /**
     * Nothing is cached here, so every call computes its result again. The factory branches read
     * host's Lazy again on each call, and that Lazy returns the same value once it has been
     * initialized. A kind paired with the wrong receiver or host type fails with
     * ClassCastException at its first cast.
     */
    override fun invoke(): Any {
        // Kinds 0 to 4, 7 to 17 and 19 to 22 have one shape and differ only in the fragment type
        // receiver is cast to. Kinds 5 and 6 take a Context, 18 returns Unit, and 23 to the else
        // branch call HiltViewModelFactory.createInternal.
        return when (kind) {
            0 -> {
                // The owner's default factory if it provides one, else the fragment's own.
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as LoginFragment).defaultViewModelProviderFactory)
            }
            // Reading host's value creates the lazy owner if it does not exist yet, so this branch
            // must only run when that owner can be created. If the owner does not implement
            // HasDefaultViewModelProviderFactory, the as? cast gives null and the Elvis falls back
            // to the fragment's own factory.
            1 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as RegisterFragment).defaultViewModelProviderFactory)
            }
            2 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SplashFragment).defaultViewModelProviderFactory)
            }
            3 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CustomerAddFragment).defaultViewModelProviderFactory)
            }
            4 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CustomerDetailFragment).defaultViewModelProviderFactory)
            }
            // host is the file name. MODE_PRIVATE limits the file to this app's user ID. Asking
            // again for the same name within the process returns the same SharedPreferences
            // instance.
            5 -> (receiver as Context).getSharedPreferences(host as String, Context.MODE_PRIVATE)
            // receiver must be a Context. The name is host's fileName with ".preferences_pb" appended, so
            // a fileName of "cart" gives "cart.preferences_pb".
            6 -> (receiver as Context).dataStoreFile((host as DataStoreDelegate).fileName + ".preferences_pb")
            // This branch and the factory branches after it repeat kind 0's steps exactly. A new
            // screen is added by copying this block and changing only the fragment cast.
            7 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as DayEndFragment).defaultViewModelProviderFactory)
            }
            8 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as DiagnosticsFragment).defaultViewModelProviderFactory)
            }
            9 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as ExpensesFragment).defaultViewModelProviderFactory)
            }
            10 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as OrdersFragment).defaultViewModelProviderFactory)
            }
            // QrOrdersBottomSheet takes the same path as the plain fragments, so it must also
            // expose defaultViewModelProviderFactory for the fallback.
            11 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as QrOrdersBottomSheet).defaultViewModelProviderFactory)
            }
            12 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as MerchantQrPaymentFragment).defaultViewModelProviderFactory)
            }
            13 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as ReceiptPreviewFragment).defaultViewModelProviderFactory)
            }
            14 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as ProductEditFragment).defaultViewModelProviderFactory)
            }
            15 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as StockAuditFragment).defaultViewModelProviderFactory)
            }
            16 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as PurchaseEntryFragment).defaultViewModelProviderFactory)
            }
            17 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as PurchaseListFragment).defaultViewModelProviderFactory)
            }
            18 -> {
                // Removes the listener and stops tracking once no listeners are left.
                val tracker = (receiver as BaseConstraintController<*>).a
                // host must be the same listener object that was registered earlier. If the
                // listener was never added, or was already removed, remove returns false and
                // nothing else happens.
                val listener = host as ConstraintListener<*>
                // Locking on tracker.c makes the removal and the emptiness check one step for any
                // other code that locks the same object. Without the lock, another listener could
                // be added between the two checks.
                synchronized(tracker.c) {
                    // The && short-circuits, so d() runs only when this call really removed a
                    // listener and left the collection empty. Removing the same listener a second
                    // time never runs it again.
                    if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                        tracker.d()
                    }
                }
                // Unit is returned so that this branch still produces a value of type Any, as
                // Function0<Any> requires.
                Unit
            }
            // From here to kind 22 the factory branches return, and the branches after 22 take a
            // different path that does not use host's Lazy.
            19 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as DailySalesFragment).defaultViewModelProviderFactory)
            }
            20 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as ReportsFragment).defaultViewModelProviderFactory)
            }
            21 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as TopProductsFragment).defaultViewModelProviderFactory)
            }
            22 -> {
                val entry: androidx.lifecycle.ViewModelStoreOwner = (host as Lazy<*>).value as androidx.lifecycle.ViewModelStoreOwner
                ((entry as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SaleDetailFragment).defaultViewModelProviderFactory)
            }
            23 -> {
                // Factory built from the hosting activity and the back-stack entry.
                val activity = (receiver as BackupRestoreFragment).requireActivity()
                // host's value is read and cast to NavBackStackEntry, and its defaultViewModelProviderFactory is cast before it is
                // passed on. A value of another type therefore fails here and not inside createInternal.
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            // requireActivity throws IllegalStateException when the fragment is not attached to an
            // activity. Kinds 23 and up must therefore run while the fragment is attached.
            24 -> {
                val activity = (receiver as PaymentSetupFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            25 -> {
                val activity = (receiver as PrinterSetupFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            26 -> {
                val activity = (receiver as PrivacyDataFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            27 -> {
                val activity = (receiver as ProductsDataFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            28 -> {
                val activity = (receiver as StaffModeSettingsFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
            else -> {
                // The else branch takes every kind not matched above, including 29 and any
                // negative value. An unexpected kind reaches the StoreProfileFragment cast and
                // fails with ClassCastException unless receiver really is that fragment.
                val activity = (receiver as StoreProfileFragment).requireActivity()
                val backStackEntry = (host as Lazy<*>).value as NavBackStackEntry
                HiltViewModelFactory.createInternal(activity, backStackEntry.defaultViewModelProviderFactory as ViewModelProvider.Factory)
            }
        }
    }
}
