/*
 * Bundles several unrelated callbacks into one class, where the kind number chooses which branch a
 * shared interface method runs, and target and arg hold that branch's objects. The menu path gates
 * navigation selections on the activity's lock and access state, then either redirects, defers or
 * passes each item through. The database paths both work on an events table. One counts, per
 * transport, the events that reached the attempt limit and then deletes them; the other loads
 * events across priorities and attaches their metadata rows. The remaining methods refresh list
 * screens, apply a product status filter, start a cancellable executor task and route popup menu
 * picks to adapter callbacks.
 */
package app.customers

import android.database.sqlite.SQLiteDatabase
import android.view.MenuItem

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.pos.R
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationBarView

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import navigation.PendingNavigation

import productlist.ProductAdapter
import productlist.ProductMenuItem
import productlist.StatusFilter

import app.pos.ui.CategoryAdapter
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.launch
import androidx.appcompat.widget.PopupMenu
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/**
 * kind is read only by apply, d, execute and onMenuItemClick. The other methods cast target and
 * arg without checking, so an instance must be built with exactly the objects the called method
 * expects, or the casts throw ClassCastException.
 */
class TaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?
) : NavigationBarView.OnItemSelectedListener, CallbackToFutureAdapter.Resolver<Any?>, PopupMenu.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener, SwipeRefreshLayout.OnRefreshListener, SynchronizationGuard.CriticalSection<Any?>, SQLiteEventStore.Function<Any?, Any?> {

    /**
     * Sets kind to 1, with the executor as target and the block as arg, which is the pairing that
     * c casts back.
     */
    constructor(executor: Executor, block: Function0<Any?>) : this(1, executor, block)

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = target as MainActivity
        val navController = arg as NavController

        // guarded is true when the lock is enabled or access is restricted, and the activity is
        // not unlocked. For example, with the lock off and unrestricted access, guarded is false
        // whatever isUnlocked returns, and every item goes straight to navigateTo at the end.
        val restricted = MainActivity.isRestricted(activity.accessLevel)
        val guarded = !((!activity.isLockEnabled && !restricted) || activity.isUnlocked())

        if (guarded) {
            // Restricted access lets only the dashboard item through, and it is redirected to the
            // POS screen. Any other item is queued with runWhenUnlocked, and false is returned so
            // this selection is not treated as handled.
            if (restricted) {
                if (item.itemId == R.id.dashboardFragment) {
                    // single-top navigation options
                    val options = NavOptionsBuilder()
                    // Only flag b is set on the options. The following lines copy every option
                    // field into the builder so that this flag reaches the options built for
                    // navController.d.
                    options.b = true
                    val builder = options.a
                    builder.a = options.b
                    builder.b = options.c
                    builder.c = options.d
                    builder.d = options.e
                    builder.e = options.f
                    navController.d(R.id.posFragment, null, builder.a())
                    return true
                }
                // The queued navigation carries mode 0 in the restricted case; the unrestricted
                // deferral further down uses mode 1.
                activity.runWhenUnlocked(PendingNavigation(activity, navController, item, 0))
                return false
            }
            // Guarded but unrestricted: the dashboard maps to the POS screen, products navigate at
            // once, sales history maps to the orders screen, and customers or settings wait for an
            // unlock. Any other item falls through to navigateTo.
            val itemId = item.itemId
            if (itemId == R.id.dashboardFragment) {
                val options = NavOptionsBuilder()
                options.b = true
                val builder = options.a
                builder.a = options.b
                builder.b = options.c
                builder.c = options.d
                builder.d = options.e
                builder.e = options.f
                navController.d(R.id.posFragment, null, builder.a())
                return true
            }
            if (itemId == R.id.productListFragment) {
                MainActivity.navigateTo(item, navController)
                return true
            }
            if (itemId == R.id.salesHistoryFragment) {
                val options = NavOptionsBuilder()
                options.b = true
                val builder = options.a
                builder.a = options.b
                builder.b = options.c
                builder.c = options.d
                builder.d = options.e
                builder.e = options.f
                navController.d(R.id.ordersFragment, null, builder.a())
                return true
            }
            if (itemId == R.id.customersFragment || itemId == R.id.settings_nav_graph
                || itemId == R.id.settingsFragment
            ) {
                activity.runWhenUnlocked(PendingNavigation(activity, navController, item, 1))
                return false
            }
        }
        if (item.itemId == R.id.dashboardFragment && guarded) {
            val options = NavOptionsBuilder()
            options.b = true
            val builder = options.a
            builder.a = options.b
            builder.b = options.c
            builder.c = options.d
            builder.d = options.e
            builder.e = options.f
            navController.d(R.id.posFragment, null, builder.a())
            return true
        }
        // Reached when guarded is false, or when a guarded, unrestricted item matched none of the
        // cases above; navigateTo's result becomes the selection result.
        return MainActivity.navigateTo(item, navController)
    }

    /**
     * kind 10 purges events past the attempt limit and returns null. Every other kind treats arg
     * as a request and returns the matching events with their metadata attached.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            10 -> {
                val store = target as SQLiteEventStore
                val statement = arg as String
                val database = input as SQLiteDatabase
                // The statement passed in arg runs before the counts are taken, so its effect on
                // the events table shows in what is counted and deleted.
                database.compileStatement(statement).execute()

                // record events that reached the retry limit before deleting them
                val cursor = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null
                )
                // Counting must happen before the DELETE below, or the rows would be gone before
                // their per-transport totals reach store.q. The finally block closes the cursor
                // even if q throws.
                try {
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        store.q(count.toLong(), LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName)
                    }
                } finally {
                    cursor.close()
                }

                // Removes exactly the rows just counted, because it uses the same num_attempts
                // threshold of 16.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }
            else -> {
                val store = target as SQLiteEventStore
                val request = arg as TransportContext
                val database = input as SQLiteDatabase
                val config = store.d
                // First loads events for the request's own priority, with config.b as the cap.
                val list = store.l(database, request, config.b)

                // Tops the list up from every other priority, in enum order, until config.b is
                // reached. For example, with a cap of 100 and 70 events loaded, the next priority
                // is asked for at most 30, and once the list holds 100 the loop stops.
                for (priority in Priority.values()) {
                    if (priority != request.c) {
                        val remaining = config.b - list.size
                        if (remaining <= 0) {
                            break
                        }
                        list.addAll(store.l(database, request.b(priority), remaining))
                    }
                }

                // Maps each event id to the metadata entries read for it.
                val metadata = HashMap<Long, MutableSet<SQLiteEventStore.Metadata>>()
                // Builds a comma-separated id list. For example, ids 4, 9 and 12 give event_id IN
                // (4,9,12), because a comma is added only between elements.
                val selection = StringBuilder("event_id IN (")
                for (index in list.indices) {
                    selection.append((list[index] as PersistedEvent).id)
                    if (index < list.size - 1) {
                        selection.append(',')
                    }
                }
                selection.append(')')

                val cursor = database.query(
                    "event_metadata",
                    arrayOf("event_id", "name", "value"),
                    selection.toString(),
                    null,
                    null,
                    null,
                    null
                )
                try {
                    // Rows are grouped by event id, and a set is created the first time an id is
                    // seen.
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getLong(0)
                        var set = metadata[eventId]
                        if (set == null) {
                            set = HashSet()
                            metadata[eventId] = set
                        }
                        set.add(SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)))
                    }
                } finally {
                    cursor.close()
                }

                // rebuild each event with its metadata attached
                val iterator = list.listIterator()
                // Events with no metadata rows stay as loaded. The others are replaced in place
                // through the iterator, so the list keeps its order and size.
                while (iterator.hasNext()) {
                    val event = iterator.next() as PersistedEvent
                    val eventId = event.a
                    if (!metadata.containsKey(eventId)) {
                        continue
                    }
                    // Each entry's two values go to builder.a. The built result replaces event.c
                    // in a new event that keeps the same id and event.b.
                    val builder = event.c.c()
                    for (entry in metadata[eventId]!!) {
                        builder.a(entry.a, entry.b)
                    }
                    iterator.set(PersistedEvent.create(eventId, event.transportContext, builder.b()))
                }
                return list
            }
        }
    }

    /**
     * Any checked id other than the active or inactive chip, including a null from ae.n_2.C1,
     * falls back to StatusFilter.ALL. The filter is written to the view model before the list is
     * touched.
     */
    override fun onCheckedChanged(group: ChipGroup, list: List<Int>) {
        val fragment = target as ProductListFragment
        val recyclerView = arg as RecyclerView
        val checkedId = list.firstOrNull() as Int?
        val filter = when (checkedId) {
            R.id.chip_status_active -> StatusFilter.ACTIVE
            R.id.chip_status_inactive -> StatusFilter.INACTIVE
            else -> StatusFilter.ALL
        }
        val statusFilter = fragment.viewModel.statusFilter
        statusFilter.value = filter
        recyclerView.scrollToPosition(0)
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val executor = target as Executor
        val block = arg as Function0<Any?>

        // The same AtomicBoolean goes both to the listener on the completer's future and to the
        // task run on the executor, so the two share one flag. If completer.c is null, no listener
        // is registered, but the task still runs.
        val cancelled = AtomicBoolean(false)
        val cancelListener = Runnable { cancelled.set(true) }
        val future = completer.c
        future?.addListener(cancelListener, androidx.work.DirectExecutor.INSTANCE)

        executor.execute(a6.b0_2(cancelled, completer, block))

        // Returns Unit rather than a result; the outcome travels through the completer handed to
        // the task.
        return Unit
    }

    /**
     * Each branch first asks the matching list to refresh, then launches a RefreshTask with the
     * swipe layout on the view lifecycle scope. The RefreshTask's last number, 0, 1 or 2, tells
     * the customers, products and sales cases apart.
     */
    override fun onRefresh() {
        when (kind) {
            0 -> {
                val fragment = target as CustomersFragment
                val refreshLayout = arg as SwipeRefreshLayout

                fragment.viewModel.customers.refresh()
                fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshTask(refreshLayout, null, 0))
            }
            5 -> {
                val fragment = target as ProductListFragment
                val refreshLayout = arg as SwipeRefreshLayout

                fragment.viewModel.products.refresh()
                fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshTask(refreshLayout, null, 1))
            }
            else -> {
                val fragment = target as SalesHistoryFragment
                val refreshLayout = arg as SwipeRefreshLayout

                fragment.viewModel.sales.refresh()
                fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshTask(refreshLayout, null, 2))
            }
        }
    }

    /**
     * kind 8 deletes events by id through guard.c. Any other kind records invalid-payload counts
     * through guard.i. Both return null.
     */
    override fun execute(): Any? {
        when (kind) {
            8 -> {
                val guard = target as Uploader
                val eventIds = arg as Iterable<*>
                val store = guard.c as SQLiteEventStore
                // An empty id iterable issues no statement at all. Otherwise the text from
                // s7.h_2.w is appended after the IN keyword.
                if (eventIds.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + SQLiteEventStore.toIdList(eventIds)
                    store.b().compileStatement(statement).execute()
                }
                return null
            }
            else -> {
                val guard = target as Uploader

                // Each map entry pairs a transport name with a count. The count is widened to Long
                // before store.q records it under INVALID_PAYLOD.
                for (entry in (arg as HashMap<*, *>).entries) {
                    val count = (entry.value as Int).toLong()
                    val transportName = entry.key as String
                    (guard.i as SQLiteEventStore).q(count, LogEventDropped.Reason.INVALID_PAYLOD, transportName)
                }
                return null
            }
        }
    }

    /**
     * kind 2 handles category rows and every other kind handles product rows. Item ids not listed
     * in a branch are ignored.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            2 -> {
                val adapter = target as CategoryAdapter
                val category = arg as CategoryEntity
                when (item.itemId) {
                    1 -> {
                        // Passes the negation of the current flag, so an active category is
                        // switched to inactive and an inactive one to active.
                        adapter.onActiveToggle.invoke(category, !category.isActive)
                    }
                    2 -> {
                        adapter.onDelete.invoke(category)
                    }
                }
            }
            else -> {
                val adapter = target as ProductAdapter
                val row = arg as ProductMenuItem
                when (item.itemId) {
                    1 -> {
                        adapter.onEdit.invoke(row.product)
                    }
                    2 -> {
                        // Set amount always passes 0.0 as the amount.
                        adapter.onSetAmount.invoke(row.product, 0.0)
                    }
                    3 -> {
                        adapter.onDelete.invoke(row.product)
                    }
                }
            }
        }
        return true
    }
}
