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
import androidx.lifecycle.f1_2
import androidx.lifecycle.j1_2
import androidx.lifecycle.w0_2
import androidx.navigation.fragment.NavHostFragment
import app.activitytasks.PresenceManager
import app.alerts.ClosingSummaryEntryPoint
import app.backup.BackupEntryPoint
import app.data.dao.CatalogDao
import app.orders.OrderActionHandler
import app.orders.OrderListAdapter
import app.orders.QrOrdersBottomSheet
import app.remote.SupportRequestRepository
import app.scan.BarcodeScannerFragment
import app.stock.StockAuditRefreshCoroutine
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
                (payload as y2.g_2).run {
                    val name = this.b
                    if (name != null && (d)) {
                        val noBackupFilesDir = (a).noBackupFilesDir
                        val databaseFile = File(noBackupFilesDir, name)
                        y2.f_2(
                            a,
                            databaseFile.absolutePath,
                            pc.a_2(11),
                            this.c,
                            this.e
                        )
                    } else if (name == null) {
                        y2.f_2(
                            a,
                            null,
                            pc.a_2(11),
                            this.c,
                            this.e
                        )
                    } else {
                        y2.f_2(
                            a,
                            name,
                            pc.a_2(11),
                            this.c,
                            this.e
                        )
                    }
                }.apply {
                    // Write-ahead logging is set on the returned helper from the payload's r flag
                    // after construction, so it covers each of the three paths.
                    this.setWriteAheadLoggingEnabled(
                        ((payload as y2.g_2).r)
                    )
                }
            }
            23 -> {
                // Identity branch: returns the payload unchanged.
                payload
            }
            4 -> {
                CatalogDao(payload as MasterCatalogDatabase_Impl)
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
                val owner = payload as nf.g_2
                pf.m0.d(owner, owner.j)
            }
            18 -> {
                (payload as PrinterSetupFragment).viewModel.refreshPrinterStatus()
                Unit
            }
            22 -> {
                (payload as MySupportRequestsFragment).viewModel
                    .reload()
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
                val tourPrefs = fragment.tourPrefs
                val key = tourPrefs.currentKey()
                tourPrefs.setTourPending(key, false)
                tourPrefs.setSetupPending(key, false)
                tourPrefs.setSetupStatus(SetupStatus.COMPLETED, key)
                tourPrefs.setSetupAcknowledged(key, true)
                // requireContext throws once the fragment is detached, so the toast is skipped
                // then. The preference updates above still run for the current key.
                if (fragment.isAdded) {
                    Toast.makeText(fragment.requireContext(), "Setup complete! You're ready to bill.", Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            11 -> {
                (payload as hc.f_2).e()
            }
            16 -> {
                (payload as ba.j1_2).d(":memory:")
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
                w0_2.e(payload as j1_2)
            }
            15 -> {
                val viewModel = (payload as StockAuditFragment).auditViewModel
                ze.d0_2.v(w0_2.f(viewModel), null, null, StockAuditRefreshCoroutine(viewModel, null, 0), 3)
                Unit
            }
            6 -> {
                u3.d_2.a(payload as l3.m_2)
                Unit
            }
            2 -> {
                val fragment = payload as NavHostFragment
                // The controller needs a context, so this branch throws if it runs before the
                // fragment is attached.
                val context = fragment.context
                    ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
                val navController = z1.w_2(context)
                val controllerImpl = navController.b
                val lifecycleObserver = controllerImpl.q
                val navigatorProvider = controllerImpl.r
                // move the lifecycle observer over to the fragment
                if (fragment != controllerImpl.m) {
                    controllerImpl.m?.lifecycle?.c(lifecycleObserver)
                    controllerImpl.m = fragment
                    fragment.lifecycle.a(lifecycleObserver)
                }
                val viewModelStore = fragment.viewModelStore
                // The ViewModelStore can change only while the back stack f is empty. Changing it
                // after a graph has been set throws.
                if (controllerImpl.n != t3.k.e(viewModelStore)) {
                    if (!controllerImpl.f.isEmpty()) {
                        throw IllegalStateException("ViewModelStore should be set before setGraph call")
                    }
                    controllerImpl.n = t3.k.e(viewModelStore)
                }
                navigatorProvider.a(b2.d_2(fragment.requireContext(), fragment.childFragmentManager))
                val fragmentContext = fragment.requireContext()
                val childFragmentManager = fragment.childFragmentManager
                val id = fragment.id
                // An id of 0 or -1 means the fragment has no usable container id, so the navigator
                // falls back to the fixed container resource.
                val containerId = if (id == 0 || id == -1) NavIds.nav_host_fragment_container else id
                navigatorProvider.a(b2.j(fragmentContext, childFragmentManager, containerId))
                // restore the controller state saved by an earlier instance
                val savedState = fragment.savedStateRegistry
                    .a("android-support-nav:fragment:navControllerState")
                // Restoring state happens only when an earlier instance registered a saved bundle.
                // Without one, the controller keeps its fresh state.
                if (savedState != null) {
                    savedState.classLoader = context.classLoader
                    val backStackStates = controllerImpl.l
                    val navigatorState = if (savedState.containsKey("android-support-nav:controller:navigatorState")) {
                        savedState.getBundle("android-support-nav:controller:navigatorState")
                            ?: t3.m_2.m("android-support-nav:controller:navigatorState")
                    } else {
                        null
                    }
                    // The navigator state is null when the key is absent. A key that is present
                    // but holds no bundle goes to t3.m_2.m instead.
                    controllerImpl.d = navigatorState
                    controllerImpl.e = if (savedState.containsKey("android-support-nav:controller:backStack")) {
                        t3.k.g(savedState, "android-support-nav:controller:backStack").toTypedArray()
                    } else {
                        null
                    }
                    // The restored back-stack states replace any that are already held.
                    backStackStates.clear()
                    if (savedState.containsKey("android-support-nav:controller:backStackDestIds") &&
                        savedState.containsKey("android-support-nav:controller:backStackIds")
                    ) {
                        val destIds = savedState.getIntArray("android-support-nav:controller:backStackDestIds")
                            ?: t3.m_2.m("android-support-nav:controller:backStackDestIds")
                        val backStackIds = savedState.getStringArrayList("android-support-nav:controller:backStackIds")
                            ?: t3.m_2.m("android-support-nav:controller:backStackIds")
                        // An empty string stored for a destination is mapped back to null. For
                        // example, destIds [5, 7] with ids ["a", ""] give 5→"a" and 7→null.
                        destIds.forEachIndexed { index, destId ->
                            controllerImpl.k_2.put(destId, if (backStackIds[index] != "") backStackIds[index] else null)
                        }
                    }
                    if (savedState.containsKey("android-support-nav:controller:backStackStates")) {
                        val stateIds = savedState.getStringArrayList("android-support-nav:controller:backStackStates")
                            ?: t3.m_2.m("android-support-nav:controller:backStackStates")
                        // Listed state ids that have no matching per-id key are skipped. Each id
                        // that has one becomes a deque of entries in saved order.
                        for (stateId in stateIds) {
                            if (savedState.containsKey("android-support-nav:controller:backStackStates:$stateId")) {
                                val entryStates = t3.k.g(savedState, "android-support-nav:controller:backStackStates:$stateId")
                                val deque = ArrayDeque<z1.i_2>(entryStates.size)
                                for (entryState in entryStates) {
                                    deque.addLast(z1.i_2(entryState))
                                }
                                backStackStates.put(stateId, deque)
                            }
                        }
                    }
                    // null when the key is absent from the saved state
                    val deepLinkHandled = savedState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    // The key is read twice with opposite defaults. false with default false, then
                    // true with default true, means the key is absent, giving null. A stored false
                    // reads false both times. A stored true reads true first.
                    val restoredDeepLinkHandled =
                        if (!deepLinkHandled && savedState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                            null
                        } else {
                            deepLinkHandled
                        }
                    // An absent flag is treated as not handled.
                    navController.e = restoredDeepLinkHandled ?: false
                }
                // Registering the provider means later saves of this fragment write the controller
                // state under the same key read above.
                fragment.savedStateRegistry
                    .c("android-support-nav:fragment:navControllerState", b2.m_2(navController, 0))
                val graphIdState = fragment.savedStateRegistry.a("android-support-nav:fragment:graphId")
                if (graphIdState != null) {
                    // A graph id from saved state overrides the field, so a recreated fragment
                    // keeps the graph it had.
                    fragment.c = graphIdState.getInt("android-support-nav:fragment:graphId")
                }
                fragment.savedStateRegistry
                    .c("android-support-nav:fragment:graphId", b2.m_2(fragment, 1))
                val graphId = fragment.c
                val navInflater = navController.h
                // The graph set from saved state or the field wins. The fragment arguments are
                // consulted only when that id is 0, and no graph is set if both are 0.
                if (graphId != 0) {
                    controllerImpl.q(navInflater.value.b(graphId), null)
                } else {
                    val arguments = fragment.arguments
                    val argumentsGraphId = arguments?.getInt("android-support-nav:fragment:graphId") ?: 0
                    val startDestinationArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                    if (argumentsGraphId != 0) {
                        controllerImpl.q(navInflater.value.b(argumentsGraphId), startDestinationArgs)
                    }
                }
                navController
            }
            7 -> {
                val workManager = payload as l3.p_2
                val workDatabase = workManager.c
                val context = workManager.a
                // The extra cancelAll on o3.a_2.b runs only from API level 34 up.
                if (Build.VERSION.SDK_INT >= 34) {
                    o3.a_2.b(context).cancelAll()
                }
                // Each job returned by o3.c_2.e is handed by id to o3.c_2.d. A null or empty
                // result skips the loop.
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
                val pendingJobs = o3.c_2.e(context, jobScheduler)
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (job in pendingJobs) {
                        o3.c_2.d(jobScheduler, job.id)
                    }
                }
                // This database call runs only after the job-scheduler pass above, and l3.h_2.b is
                // called last with the same database.
                workDatabase.B().C()
                l3.h_2.b(workManager.b, workDatabase, workManager.e)
                Unit
            }
            20 -> {
                val owner = payload as u2.f_2
                // Adds a u2.a_2 observer built from the owner to the owner's own lifecycle; the
                // branch returns Unit.
                owner.lifecycle.a(u2.a_2(owner, 0))
                Unit
            }
            8 -> {
                val sheet = payload as QrOrdersBottomSheet
                // Each handler wraps the same sheet with a distinct index, 0 to 3, and the adapter
                // receives five callbacks in a fixed order.
                OrderListAdapter(
                    OrderActionHandler(sheet, 0),
                    OrderActionHandler(sheet, 1),
                    LambdaAdapter(sheet, 3),
                    OrderActionHandler(sheet, 2),
                    OrderActionHandler(sheet, 3)
                )
            }
            21 -> {
                (payload as BarcodeScannerFragment).arguments?.getLong("request_token", 0L) ?: 0L
            }
            3 -> {
                z1.q_2(payload as String, null, null)
            }
            else -> {
                val entryState = (payload as z1.h_2).s
                // Guards the handle access: it throws if the entry has not reached the back stack
                // or its lifecycle is DESTROYED.
                if (!entryState.c) {
                    throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
                }
                if ((entryState.l as androidx.lifecycle.y_2).d == androidx.lifecycle.o_2.DESTROYED) {
                    throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
                }
                gb.e_2.a(entryState.d as z1.h_2, (entryState.n as Lazy<*>).value as f1_2)
                    .a(c2.c_2::class).a
            }
        }
    }
}
