/*
 * OUT OF THE BUILD (README names it): the branches of CallbackDispatcher that are the libraries' own
 * lambdas which R8 merged into the app's class (navigation UI menu handling, Crashlytics and Firebase
 * deferred providers and task continuations, datatransport's upload and event-store transactions,
 * app check). Their callees exist only under minified names inside the libraries, and the libraries
 * run these steps themselves, so the app never constructs them. Kept here as they stood.
 */
package app.auth

import android.Manifest
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.internal.NavContext
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.customers.CustomerFilter
import app.model.AlertCategory
import app.speech.VoiceInputBottomSheet
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.ProductsDataFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.android.datatransport.cct.internal.BatchedLogRequest
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.datatransport.runtime.util.PriorityMapping
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.chip.ChipGroup
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.encoders.EncodingException
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CallbackDispatcherLibrary(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : ActivityResultCallback<Any?>, SwipeRefreshLayout.OnRefreshListener, SuccessContinuation<Any?, Any?>, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, ChipGroup.OnCheckedStateChangeListener,
    CallbackToFutureAdapter.Resolver<Any?>, SupportSQLiteOpenHelper.Factory, AccessibilityViewCommand, SynchronizationGuard.CriticalSection<Any?>, Toolbar.OnMenuItemClickListener {

    /**
     * Passes the menu item's id and the options built below to controller.navigate. It returns true only
     * when that call does not throw and rc.c_2.m0 accepts the item id against the destination
     * impl.currentDestination reports afterwards. kind is not read, so any instance whose target is a NavController can
     * serve here.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val controller = target as NavController
        val impl = controller
        // Both !! operators throw NullPointerException when impl.currentDestination or its parent is null, before any
        // options are built.
        val currentDestination = impl.currentDestination!!
        val graph = currentDestination.parent!!
        val enterAnim: Int
        val exitAnim: Int
        val popEnterAnim: Int
        val popExitAnim: Int
        // The node graph.findNode returns for the item id picks the resource family: an ActivityNavigator.Destination gets the
        // R.anim set, and anything else, including null, gets the R.animator set.
        if (graph.findNode(item.itemId) is ActivityNavigator.Destination) {
            enterAnim = R.anim.nav_default_enter_anim
            exitAnim = R.anim.nav_default_exit_anim
            popEnterAnim = R.anim.nav_default_pop_enter_anim
            popExitAnim = R.anim.nav_default_pop_exit_anim
        } else {
            enterAnim = R.animator.nav_default_enter_anim
            exitAnim = R.animator.nav_default_exit_anim
            popEnterAnim = R.animator.nav_default_pop_enter_anim
            popExitAnim = R.animator.nav_default_pop_exit_anim
        }
        val popUpToId: Int
        val popUpToInclusive: Boolean
        // Items outside the secondary category pop back to the graph's start destination.
        if ((item.order and Menu.CATEGORY_SECONDARY) == 0) {
            popUpToId = impl.graph.findStartDestination().id
            popUpToInclusive = true
        } else {
            // Secondary items get -1 with inclusive false, so no pop-up target is set. Example: an
            // order of Menu.CATEGORY_SECONDARY or 2 keeps the bit and lands here, while a plain
            // order of 2 masks to zero and takes the branch above.
            popUpToId = -1
            popUpToInclusive = false
        }
        val navOptions = z1.z_2(true, true, popUpToId, false, popUpToInclusive, enterAnim, exitAnim, popEnterAnim, popExitAnim)

        return try {
            controller.navigate(item.itemId, null, navOptions)
            val destination = impl.currentDestination
            destination != null && rc.c_2.m0(item.itemId, destination)
        } catch (ex: IllegalArgumentException) {
            // An IllegalArgumentException from controller.navigate is not rethrown. It is logged at info
            // level with a readable name for the item id and the current destination, and the
            // click returns false, which marks the menu item as not handled.
            Log.i(
                "NavigationUI",
                "Ignoring onNavDestinationSelected for MenuItem ${NavDestination.getDisplayName(NavContext(controller.context), item.itemId)} as it cannot be found from the current destination ${impl.currentDestination}",
                ex,
            )
            false
        }
    }

    /**
     * Hooks the completer to the target's completion through b1.a1, which is built from 2, the
     * completer and the deferred itself. The string returned is a fixed label, not a value from
     * the deferred; kind is not read.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val deferred = target as kotlinx.coroutines.Deferred<*>
        deferred.invokeOnCompletion(b1.a1(2, completer, deferred))
        return "Deferred.asListenableFuture"
    }

    /**
     * A null or zero-length database name throws IllegalArgumentException before any helper is
     * built. The helper returned is y2.g_2, made from the target context, the name, the
     * configuration's callback and two true flags.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = target as Context
        val name = configuration.name
        val callback = configuration.callback
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        SupportSQLiteOpenHelper.Configuration(context, name, callback, true, true)
        return y2.g_2(context, name, callback, true, true)
    }

    /**
     * The Boolean from handle.a() is returned unchanged.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val handle = target as BottomSheetDragHandleView
        return handle.a()
    }

    /**
     * Posts one gzip-compressed JSON body to request.b and turns each outcome into a j7.b_2
     * holding a status code, an optional redirect URL and a long read from the reply. The write
     * step does not throw: connection failures become 500, and encoding or other I/O failures
     * become 400, each with a zero long. The connect timeout is fixed at 30 seconds, and the read
     * timeout comes from backend.g.
     */
    fun e(request: a0.c_2): j7.b_2 {
        val backend = target as j7.c_2
        val url = request.b as URL
        val tag = rc.c_2.h0("CctTransportBackend")
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = backend.g
        connection.doOutput = true
        // Redirects are not followed here, so the Location header can be handed back in the 301,
        // 302 and 307 branch at the end.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.d as String?
        if (apiKey != null) {
            // The key header is added only when request.d is non-null.
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The encoder writes through a BufferedWriter into the gzip stream. Closing the gzip
            // stream with use writes the end of the compressed data before the connection's output
            // stream closes.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.a.encode(request.c as BatchedLogRequest, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (ex: ConnectException) {
            // ConnectException and UnknownHostException are IOException subclasses, so their
            // clauses must stay ahead of the IOException one. Otherwise unreachable hosts would
            // come back as 400 instead of 500.
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", ex)
            return j7.b_2(500, null, 0L)
        } catch (ex: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", ex)
            return j7.b_2(500, null, 0L)
        } catch (ex: EncodingException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", ex)
            return j7.b_2(400, null, 0L)
        } catch (ex: IOException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", ex)
            return j7.b_2(400, null, 0L)
        }
        val responseCode = connection.responseCode
        val statusTag = rc.c_2.h0("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Example: 404 is not a redirect, fails the 200 test and returns (404, null, 0). 200 reads
        // the body, and 307 skips both and reaches the Location branch.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return j7.b_2(responseCode, null, 0L)
            }
            return connection.inputStream.use { inputStream ->
                val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // LogResponse.fromJson parses the body, and its nextRequestWaitMillis becomes the long in the result.
                    // The status on this path is always 200.
                    val nextRequestMillis = LogResponse.fromJson(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                    j7.b_2(responseCode, null, nextRequestMillis)
                }
            }
        }
        val location = connection.getHeaderField("Location")
        // Redirect replies carry the Location header as a URL with a zero long.
        return j7.b_2(responseCode, URL(location), 0L)
    }

    /**
     * Runs one database task chosen by kind. Every branch ends its transaction in finally, and
     * changes are committed only when setTransactionSuccessful ran first, so an exception
     * mid-branch rolls the work back.
     */
    override fun execute(): Any? {
        when (kind) {
            23 -> {
                val store = (target as Uploader).i as SQLiteEventStore
                val database = store.b()
                database.beginTransaction()
                try {
                    // The delete and the last_metrics_upload_ms stamp share one transaction, so
                    // either both take effect or neither does. The stamp value from store.b.b() is
                    // concatenated straight into the SQL.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.b()).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            24 -> {
                val store = target as SQLiteEventStore
                val builder = b1.m_2()
                builder.a = null
                builder.b = ArrayList<Any?>()
                builder.c = null
                builder.d = ""
                val map = HashMap<Any?, Any?>()
                val database = store.b()
                database.beginTransaction()
                val metrics = try {
                    // s7.h_2.y gets the cursor and a callback built from the store, the map, the
                    // builder and 8. Its return, cast to ClientMetrics, is what this branch returns.
                    val result = s7.h_2.y(
                        database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        com.google.firebase.crashlytics.internal.concurrency.a_2(store, map, builder, 8),
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                return metrics
            }
            25 -> {
                val store = target as SQLiteEventStore
                // Events older than this cutoff are expired. Example: if store.b.b() gives
                // 1,000,000 and store.d.d is 600,000, the cutoff is 400,000, and only rows with
                // timestamp_ms below 400,000 are counted and removed.
                val earliest = store.b.b() - store.d.d
                val database = store.b()
                database.beginTransaction()
                val deleted = try {
                    val args = arrayOf(earliest.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args,
                    )
                    try {
                        // Each transport name's count goes to store.recordLogEventDropped under MESSAGE_TOO_OLD before
                        // any row is deleted. The cursor closes in finally even if that call throws.
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordLogEventDropped(count.toLong(), LogEventDropped.Reason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The delete reuses the same cutoff argument as the count query, so the rows
                    // reported and the rows removed match inside this transaction. The number
                    // deleted is the branch result.
                    val count = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    count
                } finally {
                    database.endTransaction()
                }
                return deleted
            }
            else -> {
                // Here the holder's b field supplies the store, and its c field receives each
                // context after the read.
                val holder = target as b1.m_2
                val database = (holder.b as SQLiteEventStore).b()
                database.beginTransaction()
                val contexts = try {
                    // Joining with events keeps only contexts that still have at least one event.
                    // distinct stops a context with many events from being listed more than once.
                    val cursor = database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>(),
                    )
                    val list = try {
                        val result = ArrayList<Any?>()
                        while (cursor.moveToNext()) {
                            val contextBuilder = TransportContext.builder()
                            contextBuilder.setBackendName(cursor.getString(1))
                            contextBuilder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                            val extras = cursor.getString(3)
                            // A null extras column stays null; otherwise it is decoded with flag
                            // 0, which is Base64.DEFAULT.
                            contextBuilder.setExtras(if (extras == null) null else Base64.decode(extras, 0))
                            result.add(contextBuilder.build())
                        }
                        result
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                    list
                } finally {
                    database.endTransaction()
                }
                // These calls run after endTransaction, so the whole list is read and the
                // transaction closed before holder.c's schedule gets each context with 1 and false.
                for (context in contexts) {
                    (holder.c as WorkScheduler).schedule(context as TransportContext, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Sends the provider to a static helper chosen by kind, with target cast to that helper's
     * type. Any kind other than 3, 4, 9, 10 and 11 takes the FirebaseAuthCredentialsProvider path.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            3 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            4 -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
            9 -> AndroidAppCheckTokenProvider.b(target as AndroidAppCheckTokenProvider, provider)
            10 -> AndroidAuthTokenProvider.d(target as AndroidAuthTokenProvider, provider)
            11 -> FirebaseAppCheckTokenProvider.a(target as FirebaseAppCheckTokenProvider, provider)
            else -> FirebaseAuthCredentialsProvider.b(target as FirebaseAuthCredentialsProvider, provider)
        }
    }

    /**
     * Passes the target and the token to DefaultFirebaseAppCheck.c and returns that Task; kind is
     * not read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(result: Any?): Task<Any?> =
        DefaultFirebaseAppCheck.c(target as DefaultFirebaseAppCheck, result as AppCheckToken) as Task<Any?>

    /**
     * Kinds 5 to 8 pick their continuation helper. Every other kind is treated as a Transaction
     * target, so an unlisted kind with another target fails at the cast.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        5 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
        6 -> Utils.a(target as CountDownLatch, task)
        7 -> CrashlyticsWorker.d(target as Runnable, task)
        8 -> CrashlyticsWorker.e(target as SuccessContinuation<*, *>, task)
        else -> Transaction.a(target as Transaction, task)
    }
}

