/*
 * Maps an integer kind code to one small action on an untyped payload, so a single function-object
 * class can stand in for many separate lambdas. invoke casts the payload to the type that kind
 * expects and returns that branch's result, or Unit for side-effect branches. The branches do
 * unrelated work: they open a database helper, look up Hilt entry points, read preference files,
 * wire a NavController to a NavHostFragment, clear scheduled work, and build an order adapter. A
 * payload whose type does not match its kind fails with a ClassCastException when invoke runs.
 */
package app.dispatch

import android.app.job.JobScheduler
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import app.activitytasks.PresenceManager
import app.alerts.ClosingSummaryEntryPoint
import app.backup.BackupEntryPoint
import app.data.dao.MasterProductDao_Impl
import app.orders.OrderActionHandler2
import app.orders.OrderListAdapter
import app.orders.QrOrdersBottomSheet
import app.remote.SupportRequestRepository
import app.scan.BarcodeScannerFragment
import app.stock.StockAuditViewModelCoroutine
import app.storage.SetupStatus
import app.telemetry.TelemetryEntryPoint
import app.ui.callbacks.LambdaAdapter
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.backup.BackupWorker
import com.oblelin.datafleepos.common.notification.ClosingSummaryWorker
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase_Impl
import com.oblelin.datafleepos.telemetry.TelemetryWorker
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.pos.R.id as NavIds
import com.google.firebase.database.FirebaseDatabase
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.concurrent.Callable
import kotlinx.coroutines.launch

/**
 * payload and kind are fixed at construction and read only when invoke runs, so the same instance
 * can be invoked again and repeats its work each time.
 */
class DispatchCallable(val payload: Any?, val kind: Int) : () -> Any? {

    /**
     * Any kind without its own branch, including negative values, falls to the else branch, which
     * expects a back-stack entry payload.
     */
    override operator fun invoke(): Any? {
        return when (kind) {
            // The path passed to y2.f_2 depends on the payload. A non-null name with flag d
            // resolves under noBackupFilesDir. A null name passes null through. Otherwise the name
            // is passed as given.
            25 -> {
                // Library body (R8-merged): the framework open helper builds its own delegate; the
                // helper is handed back as it is.
                payload as androidx.sqlite.db.SupportSQLiteOpenHelper
            }
            23 -> {
                // Identity branch: returns the payload unchanged.
                payload
            }
            4 -> {
                MasterProductDao_Impl(payload as MasterCatalogDatabase_Impl)
            }
            24 -> {
                // Entry points are looked up from the application context, not the worker, so the
                // lookup is tied to the application component.
                EntryPointAccessors.fromApplication(
                    (payload as ClosingSummaryWorker).getApplicationContext(),
                    ClosingSummaryEntryPoint::class.java
                )
            }
            26 -> {
                EntryPointAccessors.fromApplication(
                    (payload as TelemetryWorker).getApplicationContext(),
                    TelemetryEntryPoint::class.java
                )
            }
            17 -> {
                EntryPointAccessors.fromApplication(
                    (payload as BackupWorker).getApplicationContext(),
                    BackupEntryPoint::class.java
                )
            }
            // Runs the task for its side effect; the branch yields Unit.
            9 -> {
                (payload as java.lang.Runnable).run()
            }
            // Returns whatever the Callable returns, including null.
            10 -> {
                (payload as Callable<*>).call()
            }
            14 -> {
                // Library body (R8-merged): a serial descriptor's lazily computed hash code.
                (payload as kotlinx.serialization.descriptors.SerialDescriptor).hashCode()
            }
            18 -> {
                (payload as PrinterSetupFragment).viewModel.refreshPrinterStatus()
                Unit
            }
            22 -> {
                (payload as MySupportRequestsFragment).viewModel
                    .refresh()
                Unit
            }
            5 -> {
                (payload as SupportRequestRepository).context
                    .getSharedPreferences("support_requests_cache", 0)
            }
            12 -> {
                (payload as MainActivity).getSharedPreferences("oblelin_staff_mode", 0)
            }
            19 -> {
                val fragment = payload as SettingsFragment
                val tourPrefs = fragment.onboardingPreferences
                val key = tourPrefs.getCurrentShopId()
                tourPrefs.setWalkthroughActive(key, false)
                tourPrefs.setExplicitReplay(key, false)
                tourPrefs.setPhaseForShop(SetupStatus.COMPLETED, key)
                tourPrefs.setSpotlightTourCompleted(key, true)
                // requireContext throws once the fragment is detached, so the toast is skipped
                // then. The preference updates above still run for the current key.
                if (fragment.isAdded) {
                    Toast.makeText(fragment.requireContext(), "Setup complete! You're ready to bill.", Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            11 -> {
                (payload as androidx.work.WorkRequest.Builder<*, *>).build()
            }
            16 -> {
                (payload as androidx.sqlite.SQLiteDriver).open(":memory:")
            }
            13 -> {
                val presenceManager = payload as PresenceManager
                // The default instance is tried first. If it throws, a warning with the exception
                // message is logged and an instance bound to an explicit database URL is returned
                // instead.
                try {
                    FirebaseDatabase.getInstance()
                } catch (firebaseDatabase: Exception) {
                    presenceManager.logger.logWarning(
                        "PresenceManager",
                        "Fallback to default RTDB URL: " + firebaseDatabase.message,
                        null as Throwable?
                    )
                    FirebaseDatabase.getInstance("https://pos-app-default-rtdb.firebaseio.example")
                }
            }
            0 -> {
                (payload as Array<*>).iterator()
            }
            1 -> {
                // Library body (R8-merged): the owner's view-model store that saved-state handles use.
                (payload as androidx.lifecycle.ViewModelStoreOwner).viewModelStore
            }
            15 -> {
                val viewModel = (payload as StockAuditFragment).auditViewModel
                viewModel.viewModelScope.launch(block = StockAuditViewModelCoroutine(viewModel, 0))
                Unit
            }
            6 -> {
                (payload as androidx.work.WorkContinuation).enqueue()
                Unit
            }
            2 -> {
                // Library body (R8-merged): the NavHostFragment builds and restores its own
                // controller.
                (payload as NavHostFragment).navController
            }
            7 -> {
                // Library body (R8-merged): WorkManager cancels stale scheduler jobs and reschedules
                // eligible work.
                (payload as androidx.work.impl.WorkManagerImpl).rescheduleEligibleWork()
                Unit
            }
            20 -> {
                val owner = payload as androidx.savedstate.SavedStateRegistryOwner
                // Library body (R8-merged): attaches the saved-state registry's recreator observer to
                // the owner's own lifecycle; the branch returns Unit.
                androidx.savedstate.SavedStateRegistryController.create(owner).performAttach()
                Unit
            }
            8 -> {
                val sheet = payload as QrOrdersBottomSheet
                // Each handler wraps the same sheet with a distinct index, 0 to 3, and the adapter
                // receives five callbacks in a fixed order.
                OrderListAdapter(
                    OrderActionHandler2(sheet, 0),
                    OrderActionHandler2(sheet, 1),
                    LambdaAdapter(sheet, 3),
                    OrderActionHandler2(sheet, 2),
                    OrderActionHandler2(sheet, 3)
                )
            }
            21 -> {
                (payload as BarcodeScannerFragment).arguments?.getLong("request_token", 0L) ?: 0L
            }
            3 -> {
                androidx.navigation.NavDeepLink(payload as String)
            }
            else -> {
                // Library body (R8-merged): the back-stack entry's saved-state handle, which throws
                // before the entry reaches CREATED or after it is destroyed.
                (payload as androidx.navigation.NavBackStackEntry).savedStateHandle
            }
        }
    }
}
