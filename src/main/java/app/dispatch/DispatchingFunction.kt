/*
 * Acts as a single-argument function whose behaviour and receiver type are chosen by kind, so one
 * class stands in for many unrelated callbacks in database, dialog, navigation and coroutine code.
 * invoke casts receiver and p1 to the types its branch expects, then either returns a value or
 * performs a side effect and returns Unit. Several branches only start a coroutine through
 * CoroutineLauncher.launch or post work to the UI thread, so invoke returns before that work has
 * run.
 */
package app.dispatch

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SupportSQLiteDatabase
import app.auth.DialogClickListener2
import app.auth.DispatchRunnable
import com.google.mlkit.vision.barcode.common.Barcode
import app.data.dao.EntityInsertAdapter
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingOrderModeFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import app.data.dao.CategoryDao_Impl
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.helpers.AppHelpers
import kotlinx.serialization.descriptors.SerialDescriptor
import app.model.AlertAction
import app.model.AppNotification
import androidx.navigation.NavBackStackEntry
import app.notifications.NotificationsBottomSheet
import app.onboarding.coroutines.OrderMode
import app.pos.ui.PosCartViewModel
import app.saledetail.SaleDetailUiState
import app.saledetail.SyncJob
import app.saledetail.ToastCallback
import app.scan.BarcodeScannerFragment
import app.scan.ScanResultBus
import app.sqlite.util.StatementColumns
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import app.ui.common.TextColors
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

// One function object shared by several callbacks; kind selects the behaviour for receiver.
class DispatchingFunction : (Any?) -> Any? {
    @JvmField val receiver: Any
    @JvmField val kind: Int

    /**
     * Fixes kind 2, the category row update, with the entity as receiver.
     */
    constructor(dao: CategoryDao_Impl, entity: CategoryEntity) {
        this.kind = 2
        this.receiver = entity
    }

    constructor(receiver: Any, kind: Int) {
        this.kind = kind
        this.receiver = receiver
    }

    /**
     * Fixes kind 7 with the mutex as receiver, so invoke releases it with a null owner.
     */
    constructor(mutex: Mutex, owner: Any?) {
        this.kind = 7
        this.receiver = mutex
    }

    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            // A collection that contains itself is printed as a placeholder instead of recursing
            // into its own text form.
            0 -> return if (p1 === this.receiver as Collection<*>) "(this Collection)" else p1.toString()
            // Library body (R8-merged): the dialog navigator observes the entry's lifecycle itself.
            1 -> return p1 as NavBackStackEntry
            2 -> {
                val entity = this.receiver as CategoryEntity
                val connection = p1 as SQLiteConnection
                // The statement has 13 placeholders, twelve columns followed by the id in WHERE,
                // which CategoryBinder fills from the entity; UPDATE OR ABORT makes a constraint
                // violation fail this statement and undo its change, and use closes the statement
                // even if binding or step throws.
                val statement = connection.prepare("UPDATE OR ABORT `categories` SET `id` = ?,`shopId` = ?,`name` = ?,`imageUrl` = ?,`localImagePath` = ?,`colorHex` = ?,`iconName` = ?,`sortOrder` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncStatus` = ? WHERE `id` = ?")
                statement.use<SQLiteStatement, Unit> { boundStatement ->
                    EntityInsertAdapter(2).bind(boundStatement, entity)
                    boundStatement.step()
                }
                // The changed-row count is read from the connection only after the statement has
                // been closed.
                StatementColumns.countChanges(connection)
                return Unit
            }
            3 -> {
                val fragment = this.receiver as DayEndFragment
                val entity = p1 as CashShiftEntity
                val viewModel = fragment.viewModel
                // Starts the shift action on the view model's scope; invoke returns Unit without
                // waiting for it.
                viewModel.printX(entity)
            }
            4 -> {
                val fragment = this.receiver as ExpensesFragment
                val formatArgs = arrayOfNulls<Any>(1)
                val entity = p1 as ExpenseEntity
                val builder = AlertDialogBuilder(fragment.requireContext())
                builder.setTitle(R.string.expenses_delete_title)
                // The formatted amount fills the message's single format argument, so the user
                // sees which expense is about to go.
                formatArgs[0] = CurrencyFormatter.formatMoney(entity.amount)
                val string = fragment.getString(R.string.expenses_delete_message, *formatArgs)
                builder.setMessage(string)
                // Deletion happens only from the positive button, whose listener receives the
                // fragment and entity; cancel closes the dialog without acting.
                builder.setPositiveButton(R.string.action_delete, DialogClickListener2(6, fragment, entity))
                builder.setNegativeButton(android.R.string.cancel, null)
                // Colours are applied to the dialog that show returns, after it has been created.
                TextColors.applyDialogColors(builder.show())
            }
            5 -> {
                val sheet = this.receiver as NotificationsBottomSheet
                val notification = p1 as AppNotification
                // The notification is marked read before any routing, so it counts as read even
                // when navigation cannot happen.
                sheet.notificationRepository.markAsRead(notification.id)
                val action = notification.actionType
                val payload = notification.actionPayload
                val callback = sheet.secondaryAdapter
                var nid: Int? = null
                val activity = sheet.activity
                val mainActivity = activity as? MainActivity

                // Dismissing first means every route below runs after the sheet is already gone.
                sheet.dismiss()

                // Ordinal 7 and any ordinal above 9 leave nid null, which sends the action to the
                // fallback callback below.
                when (action.ordinal) {
                    0 -> nid = R.id.productListFragment
                    1 -> nid = R.id.productEditFragment
                    2 -> nid = R.id.salesHistoryFragment
                    3 -> nid = R.id.customersFragment
                    4 -> nid = R.id.premiumUpgradeFragment
                    5 -> nid = R.id.aboutFragment
                    6 -> nid = R.id.syncQueueFragment
                    8 -> nid = R.id.ordersFragment
                    9 -> nid = R.id.mySupportRequestsFragment
                }

                // Only a product-edit action with a non-blank payload carries arguments, with the
                // id stored under both key spellings: payload 42 gives product_id and productId
                // both set to 42.
                val args = if (action == AlertAction.NAVIGATE_PRODUCT_EDIT && payload != null && !payload.isBlank()) {
                    AppHelpers.bundleOf(
                        Pair("product_id", payload),
                        Pair("productId", payload)
                    )
                } else {
                    null
                }

                // Direct navigation needs both a destination and a MainActivity host; otherwise
                // action and payload go to secondaryAdapter, posted to the decor view when one is
                // reachable, or invoked at once when it is not.
                if (nid != null && mainActivity != null) {
                    mainActivity.navigateToDestination(nid, args)
                } else {
                    // The sheet has been dismissed, so the activity is looked up again.
                    sheet.activity?.window?.decorView?.post(DispatchRunnable(callback, action, payload, 12))
                        ?: callback?.invoke(action, payload)
                }
            }
            6 -> {
                val fragment = this.receiver as OnboardingOrderModeFragment
                val mode = p1 as OrderMode
                OnboardingOrderModeFragment.orderModes
                // The mode is stored on the fragment and its key copied into the adapter;
                // notifyDataSetChanged rebinds every row, including the one bound with the old
                // key.
                fragment.selectedMode = mode
                val modeAdapter = fragment.adapter
                modeAdapter.selectedKey = mode.key
                modeAdapter.notifyDataSetChanged()
            }
            7 -> {
                (this.receiver as Mutex).unlock(null)
            }
            8 -> {
                val holderRef = this.receiver as Ref.ObjectRef<*>
                val holder = p1 as RecyclerView.ViewHolder
                // The touch helper is captured by reference; if it is still null when a drag
                // starts, the same exception an uninitialised lateinit property would raise is
                // thrown.
                val touchHelper = holderRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property categoryTouchHelper has not been initialized")
                (touchHelper as ItemTouchHelper).startDrag(holder)
            }
            9 -> {
                val viewModel = this.receiver as PosCartViewModel
                val map = p1 as Map<*, *>
                // The map reaches printedKotFlow before the coroutine starts, so observers see it
                // even if the launched task has not run yet.
                @Suppress("UNCHECKED_CAST")
                viewModel.printedKotFlow.value = map as Map<String, Double>
                viewModel.viewModelScope.launch {
                    viewModel.savedStateHandle["printed_kot_items"] = map
                }
            }
            10 -> {
                // The argument is ignored and the captured list returned as is.
                return this.receiver as List<*>
            }
            11 -> {
                // The callable runs on the calling thread; its result is returned and its
                // exceptions propagate.
                return (this.receiver as Callable<*>).call()
            }
            12 -> {
                // Library body (R8-merged): Room keeps the opened database in its own holder.
                @Suppress("UNCHECKED_CAST")
                (this.receiver as Ref.ObjectRef<SupportSQLiteDatabase>).element = p1 as SupportSQLiteDatabase
            }
            13 -> {
                return (this.receiver as SupportSQLiteOpenHelper.Factory).create(p1 as SupportSQLiteOpenHelper.Configuration)
            }
            14 -> {
                return (this.receiver as () -> Any?).invoke()
            }
            15 -> {
                val continuation = this.receiver as () -> Any?
                val enabled = p1 as Boolean
                // Only true runs the continuation; false returns Unit with no other effect.
                if (enabled) {
                    continuation.invoke()
                }
            }
            16 -> {
                val holder = this.receiver as SerialDescriptor
                val intValue = p1 as Int
                // Formats one element as its name, a colon and its descriptor's text; intValue
                // must be a valid index into both arrays.
                return holder.getElementName(intValue) + ": " + holder.getElementDescriptor(intValue).serialName
            }
            17 -> {
                val printerState = this.receiver as SerialDescriptor
                val intValue = p1 as Int
                // Same format as kind 16, with the descriptor taken from getElement.
                return printerState.getElementName(intValue) + ": " + printerState.getElementDescriptor(intValue).serialName
            }
            18 -> {
                val fragment = this.receiver as SaleDetailFragment
                val method = p1 as String
                val viewModel = fragment.viewModel
                val toastCallback = ToastCallback(fragment, 2)
                // The sync job starts only when the current UI state has a detail carrying a sale;
                // otherwise the chosen method is dropped and nothing is shown.
                val detail = (viewModel.mutableUiState.value as SaleDetailUiState).detail
                if (detail != null) {
                    val sale = detail.sale
                    if (sale != null) {
                        viewModel.viewModelScope.launch { SyncJob(viewModel, sale, method, toastCallback).invoke(this) }
                    }
                }
            }
            19 -> {
                val button = this.receiver as SwitchCompat
                val entity = p1 as SettingsEntity
                // Returns a copy with optionEnabled read from the switch at this moment, leaving
                // the passed entity unchanged.
                return entity.copy(autoBackupEnabled = button.isChecked)
            }
            20 -> {
                val fragment = this.receiver as InvoiceTemplatesFragment
                val entity = p1 as SettingsEntity
                // Returns a copy carrying the fragment's printAutoConfigured flag; other settings
                // are kept from the passed entity.
                return entity.copy(
                    invoiceTemplate = fragment.selectedTemplate
                )
            }
            21 -> {
                val scanner = this.receiver as BarcodeScannerFragment
                // First code whose trimmed display value, or else raw value, is not blank.
                val candidate = (p1 as List<*>)
                    .firstNotNullOfOrNull { item ->
                        val barcodeResult = item as Barcode
                        barcodeResult.displayValue?.trim()?.takeIf { !it.isBlank() }
                            ?: barcodeResult.rawValue
                                ?.trim()
                                ?.takeIf { !it.isBlank() }
                    }
                // compareAndSet lets only the first non-blank result through; later scans, even on
                // other threads, find finished already true and publish nothing.
                if (candidate != null && scanner.finished.compareAndSet(false, true)) {
                    ScanResultBus.publish(scanner.sessionId, candidate)
                    // The follow-up is skipped when the fragment has no activity, though the
                    // result has already been published by then.
                    scanner.activity?.runOnUiThread { scanner.dismissAllowingStateLoss() }
                }
            }
            22 -> (this.receiver as AtomicInteger).set(p1 as Int)
            // Kind 23 (built by no file) stands in DispatchingFunctionUnbuilt.kt, out of the build.
            23 -> throw IllegalStateException("DispatchingFunction kind 23")
            else -> return (this.receiver as MatchGroupCollection)[p1 as Int]
        }
        // Branches without their own return give Unit, so side-effect kinds still return a
        // non-null value.
        return Unit
    }
}
