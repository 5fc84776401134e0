/*
 * OUT OF THE BUILD (README names it): the kinds of SuspendedTask that no file of the app builds any
 * more. Their callees (SummaryViewModel, PaymentQrViewModel, EntryViewModel, StatusViewModel,
 * SyncViewModel, app.theme, app.collectors, ...) stand nowhere in the tree, and the screens they served
 * now run these steps themselves; one kind is WorkManager's own merged lambda. Kept as they stood.
 */
package app.auth
import android.content.Context
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.actions.StatusAction
import app.catalog.ProductCatalogViewModel
import app.collectors.StateCollector
import app.common.RenderAction
import app.customers.CustomerDialogClickListener
import app.dashboard.DashboardViewModel
import app.entry.EntryViewModel
import app.location.LocationHelper
import app.observers.DataObserver
import app.payment.PaymentQrState
import app.payment.PaymentQrViewModel
import app.repository.DemoStoreRepository
import app.repository.MasterProductRepository
import app.repository.SummaryLoader
import app.repository.SyncCoordinator
import app.settings.ScreenAction
import app.settings.SettingsAction
import app.status.StatusViewModel
import app.summary.SummaryViewModel
import app.sync.SyncState
import app.sync.SyncViewModel
import app.theme.applyDialogColors
import app.theme.setEditTextColors
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.datafleepos.ui.syncqueue.SyncQueueFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class SuspendedTaskUnbuilt(
    @JvmField val caseId: Int,
    @JvmField val argument: Any?
) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        return when (caseId) {
            // The first-commit form of kind 5 (an expenses render the fragment now does itself).
            -5 -> {
                val fragment = argument as ExpensesFragment
                // Same pattern as branch 3, with the fragment as the collector's target and tag 4.
                fragment.viewModel.expenses.collect(StateCollector(fragment, 4))
            }
            // The first-commit forms of kinds 22 and 23 (settings renders the fragments now do
            // themselves).
            -22 -> {
                val fragment = argument as PrinterSetupFragment
                fragment.viewModel.settings.collectLatest(RenderAction(25, fragment))
                Unit
            }
            -23 -> {
                val fragment = argument as PrivacyDataFragment
                fragment.viewModel.uiState.collectLatest(RenderAction(27, fragment))
                Unit
            }
            // Suspends until the Deferred completes and returns its value; if it failed or was
            // cancelled, await rethrows that exception here.
            0 -> (argument as Deferred<*>).await()
            1 -> {
                val fragment = argument as CustomerDetailFragment
                val viewModel = fragment.viewModel
                // getById suspends; a null result shows no dialog, and the branch still returns
                // Unit.
                val result = viewModel.repository.getById(viewModel.customerId)
                if (result != null) {
                    // The padding values are raw pixels, not dp: 48 on each side, 24 on top. The
                    // three inputs are added in the order name, phone, GST.
                    val dialogView = LinearLayout(fragment.requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(48, 24, 48, 0)
                    }
                    // Each field is prefilled from the loaded customer, so the dialog edits
                    // existing values rather than starting empty.
                    val nameInput = EditText(fragment.requireContext()).apply {
                        hint = fragment.getString(R.string.customer_name)
                        setText(result.name)
                        maxLines = 1
                        setEditTextColors()
                    }
                    val phoneInput = EditText(fragment.requireContext()).apply {
                        hint = fragment.getString(R.string.customer_phone)
                        setText(result.phone)
                        maxLines = 1
                        // TYPE_CLASS_PHONE makes the soft keyboard show a phone dial pad.
                        inputType = android.text.InputType.TYPE_CLASS_PHONE
                        setEditTextColors()
                    }
                    val gstInput = EditText(fragment.requireContext()).apply {
                        hint = "GST Number (Optional)"
                        setText(result.gstNumber)
                        maxLines = 1
                        // CAP_CHARACTERS makes the keyboard offer capitals for every letter; it
                        // does not convert text typed or pasted in another way.
                        inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                        setEditTextColors()
                    }
                    dialogView.addView(nameInput)
                    dialogView.addView(phoneInput)
                    dialogView.addView(gstInput)

                    // Null button listeners keep the default dismiss behaviour; show() must come
                    // before getButton, which returns null until the dialog has been created.
                    val alertDialog = MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Edit Customer")
                        .setView(dialogView)
                        .setPositiveButton(R.string.save, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                    // The save button gets its own listener so the dialog stays open until the input is handled
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        CustomerDialogClickListener(nameInput, phoneInput, gstInput, fragment, alertDialog, 0)
                    )
                    alertDialog.applyDialogColors()
                }
                Unit
            }
            2 -> {
                (argument as Flow<*>).collect()
                Unit
            }
            3 -> {
                val viewModel = argument as DashboardViewModel
                // Suspends for as long as the changes flow keeps emitting; each value goes to
                // StateCollector with tag 3, and the branch returns what collect returns.
                viewModel.repository.changes.collect(StateCollector(viewModel, 3))
            }
            4 -> (argument as g2.a_2).a.c()
            6 -> {
                val viewModel = argument as SummaryViewModel
                val state = viewModel.state
                val licenseRepository = viewModel.licenseRepository
                // Without an active licence the summary stays locked
                if (licenseRepository != null && !licenseRepository.getLicense().isPro) {
                    state.value = state.value.copy(isLoading = false, isLocked = true)
                    return Unit
                }
                // isLoading is written before the dispatcher switch so observers see a loading
                // state while SummaryLoader runs; every later copy reads state.value again rather
                // than reusing an old snapshot.
                state.value = state.value.copy(isLoading = true)
                val period = state.value.period
                val reportRepository = viewModel.reportRepository
                // withContext runs SummaryLoader on the repository's io dispatcher and resumes
                // here with its result; an exception from the loader propagates out of invoke
                // before the final state write.
                val summary = withContext(
                    reportRepository.dispatcherProvider.io,
                    SummaryLoader(reportRepository, period)
                )
                // A single copy stores the summary and clears both flags together, so no observer
                // sees the new summary while isLoading is still true.
                state.value = state.value.copy(
                    summary = summary,
                    isLoading = false,
                    isLocked = false,
                    periods = viewModel.periods.toSet()
                )
                Unit
            }
            7 -> {
                val repository = argument as DemoStoreRepository
                // Seed the demo store settings once, then make the demo store active
                if (repository.settingsDao.getByStoreId("local_demo_store") == null) {
                    repository.settingsDao.upsert(DemoStoreRepository.createDemoSettings(repository))
                }
                // Selection runs on every call, including runs where seeding was skipped.
                repository.storeRepository.selectStore("local_demo_store", null)
                Unit
            }
            // Returns the DAO list directly, on whatever dispatcher the caller uses.
            8 -> (argument as MasterProductRepository).masterProductDao.getAll()
            10 -> {
                val viewModel = argument as PaymentQrViewModel
                val state = viewModel.state
                val settings = viewModel.settingsRepository.getSettings()
                // isBlank treats empty and whitespace-only values alike; for example "  " gives a
                // state holding only errorRes merchant_qr_missing, dropping any settings shown
                // before.
                if (settings.merchantQr.isBlank()) {
                    state.value = PaymentQrState(errorRes = R.string.merchant_qr_missing)
                } else {
                    // A new PaymentQrState replaces the old one, so an earlier error disappears
                    // once a QR value is present.
                    state.value = PaymentQrState(settings = settings)
                }
                Unit
            }
            11 -> {
                (argument as androidx.room.InvalidationTracker).a()
                Unit
            }
            12 -> {
                (argument as n2.k0_2).f()
                Unit
            }
            // Same as branch 0; the CompletableDeferred finishes when some other code calls
            // complete or completeExceptionally on it.
            14 -> (argument as CompletableDeferred<*>).await()
            15 -> {
                val viewModel = argument as EntryViewModel
                // nextReference suspends, and update applies the copy against the current value,
                // so fields changed meanwhile by other code are kept.
                val reference = viewModel.referenceRepository.nextReference()
                viewModel.state.update { it.copy(reference = reference) }
                Unit
            }
            16 -> (argument as CompletableDeferred<*>).await()
            17 -> {
                val observer = argument as DataObserver
                // Same pattern as branch 3, with the observer as target and tag 7.
                observer.repository.changes.collect(StateCollector(observer, 7))
                Unit
            }
            18 -> {
                val fragment = argument as ReportsFragment
                // collectLatest cancels the running RenderAction block when a newer uiState
                // arrives, so only the most recent state finishes rendering; the call suspends
                // while the flow is active.
                fragment.viewModel.uiState.collectLatest(RenderAction(21, fragment))
                Unit
            }
            19 -> {
                val fragment = argument as SalesHistoryFragment
                // Same as branch 18, with tag 22 for the sales history screen.
                fragment.viewModel.uiState.collectLatest(RenderAction(22, fragment))
                Unit
            }
            20 -> {
                val viewModel = argument as StatusViewModel
                // Each new status update cancels the StatusAction still handling the previous one.
                viewModel.repository.updates.collectLatest(StatusAction(28, viewModel))
                Unit
            }
            21 -> {
                val fragment = argument as PaymentSetupFragment
                // Branches 21 to 24 follow branch 18's pattern, each with its own action and tag
                // for its settings screen.
                fragment.viewModel.settings.collectLatest(RenderAction(24, fragment))
                Unit
            }
            24 -> {
                val fragment = argument as StoreProfileFragment
                fragment.viewModel.settings.collectLatest(SettingsAction(fragment, 1))
                Unit
            }
            25 -> {
                val viewModel = argument as ProductCatalogViewModel
                val products = viewModel.products
                val isLoading = viewModel.isLoading
                // The loading flag is raised and the failure flag cleared before the read; finally
                // resets isLoading on success, on exception and on cancellation alike.
                isLoading.value = true
                viewModel.loadFailed.value = false
                try {
                    val repository = viewModel.masterProductRepository
                    // Unlike branch 8, the DAO read is moved onto Dispatchers.IO here.
                    products.value = withContext(Dispatchers.IO) { repository.masterProductDao.getAll() }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any other exception leaves an empty list rather than the previously shown
                    // products.
                    products.value = emptyList()
                    viewModel.loadFailed.value = true
                } finally {
                    isLoading.value = false
                }
                Unit
            }
            26 -> {
                val context = argument as Context
                val coarseGranted = ContextCompat.checkSelfPermission(
                    context, "android.permission.ACCESS_COARSE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
                val fineGranted = ContextCompat.checkSelfPermission(
                    context, "android.permission.ACCESS_FINE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
                // Either permission is enough; only when both coarse and fine are denied does the
                // branch return null without touching location.
                if (!coarseGranted && !fineGranted) {
                    return null
                }
                // A missing last location also gives null; otherwise the branch returns whatever
                // reverseGeocode produces for those coordinates.
                val location = LocationHelper.getLastLocation(context) ?: return null
                LocationHelper.reverseGeocode(context, location.latitude, location.longitude)
            }
            27 -> {
                val fragment = argument as SyncQueueFragment
                // Same latest-only collection, with ScreenAction tag 4 as the per-state block.
                fragment.viewModel.uiState.collectLatest(ScreenAction(4, fragment))
                Unit
            }
            28 -> {
                val viewModel = argument as SyncViewModel
                val syncScheduler = viewModel.syncScheduler
                val isSyncing = viewModel.isSyncing
                val state = viewModel.state
                // first() takes the current active store once and stops collecting; a null store
                // counts as not demo and goes on to sync.
                val store = viewModel.storeRepository.activeStore.first()
                // Demo store data is never uploaded
                if (store?.id == "shop_demo_store" || store != null && store.isDemo()) {
                    state.value = SyncState.withMessage(
                        state.value,
                        "Demo store transactions are stored safely on this device."
                    )
                    return Unit
                }
                // isSyncing goes true before syncPending, and both fold paths set it back to
                // false.
                isSyncing.value = true
                state.value = SyncState.withMessage(state.value, "Syncing now...")
                // syncPending returns a Result, and fold picks one path. Example: uploaded 5 and
                // failed 2 schedules a retry and shows "Sync complete. Uploaded 5, failed 2."
                viewModel.syncService.syncPending().fold(
                    onSuccess = { summary ->
                        isSyncing.value = false
                        if (summary.failed > 0) {
                            // A partial failure also schedules a retry; a run with failed equal to
                            // 0 does not.
                            syncScheduler.scheduleRetry()
                        }
                        state.value = SyncState.withMessage(
                            state.value,
                            "Sync complete. Uploaded " + summary.uploaded + ", failed " + summary.failed + "."
                        )
                    },
                    onFailure = { error ->
                        isSyncing.value = false
                        syncScheduler.scheduleRetry()
                        state.value = SyncState.withMessage(state.value, error.message ?: "Sync queued for retry.")
                    }
                )
                Unit
            }
            else -> {
                val worker = argument as ConstraintTrackingWorker
                // The raw continuation goes to ConstraintTrackingWorker.c. If c returns
                // COROUTINE_SUSPENDED, the coroutine waits until that continuation is resumed; any
                // other return value becomes the result at once.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    ConstraintTrackingWorker.c(worker, continuation)
                }
            }
        }
    }
}
