/*
 * Holds two untyped slots, first and second, whose meaning depends on which constructor built the
 * object. Each role's methods cast those slots to the types they expect, so calling a method from
 * another role fails with ClassCastException. The roles cover Room DAO reads and transactional
 * inserts for work dependencies, preferences and work names, a Hilt service component builder, a
 * block counter, attribute and header builders, a scheduled-task canceller, an HTTP/2 frame
 * logger, a lock file, window insets, billing callbacks, font result dispatch and card shadow
 * padding. Some roles need calls in order: service before build, putAttribute before
 * buildAttributes, and block before unblock.
 */
package app.activitytasks

import android.app.Service
import android.content.Context
import android.view.View

import androidx.cardview.widget.CardView
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.Dependency
import androidx.work.impl.model.DependencyDao
import androidx.work.impl.model.Preference
import androidx.work.impl.model.PreferenceDao
import androidx.work.impl.model.WorkName
import androidx.work.impl.model.WorkNameDao

import async.CompletableSignal
import async.CoroutineLaunch
import async.SuspendedCall

import billing.BillingCodes
import app.billing.BillingManager
import billing.FrameLog
import billing.ReconnectBlock

import bytes.ByteSeq
import bytes.DataBuffer

import checks.NullChecks

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder

import dbinsert.InsertAdapter
import dbquery.DbQueries

import fontload.CallbackExecutor
import fontload.TypefaceTask
import fontresult.TypefaceResult
import fonts.FontCallback
import frames.FrameError
import graphics.InsetValues
import hiltcheck.BuilderChecks
import http.HeaderList
import http2.FrameSettings
import httpheaders.HeaderSnapshot
import insets.InsetsHandler
import layout.InitialPadding
import lifecycle.BlockOwner
import request.RequestUrl
import roomdb.QueryStatement
import roomdb.RoomStore
import rpc.AttributeKey
import rpc.AttributeSet
import rpc.RpcStatus
import rpc.ScheduledHandle
import runnables.IndexedRunnable
import solver.GoalVariable
import solver.Strings
import transport.ClientTransport
import transport.SettingKind
import viewinsets.InsetsListener
import viewinsets.WindowInsetsData

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.EnumMap
import java.util.IdentityHashMap
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Shared holder whose [type] decides which role the two slots [first] and [second] play.
 */
class ProtocolHandler : ServiceComponentBuilder, AcknowledgePurchaseResponseListener,
    BillingClientStateListener, DependencyDao, PreferenceDao, WorkNameDao, InsetsListener {

    /**
     * Fixed at construction and read only by toString, which prints bounds for 11, a request for
     * 16, a strength list for 20 and the default text otherwise.
     */
    @JvmField
    val type: Int

    /**
     * Second collaborator of the current role. Some roles fill it later: service() for the
     * component builder, putAttribute for pending attributes and acquireLock for the open channel.
     */
    @JvmField
    var second: Any? = null

    /**
     * First collaborator of the current role. Only buildAttributes replaces it, with the merged
     * set; otherwise it stays as the constructor set it.
     */
    @JvmField
    var first: Any? = null

    companion object {
        /** Hex of the buffer's first 64 bytes, followed by "..." when it holds more. */
        @JvmStatic
        fun summarize(buffer: DataBuffer): String {
            val size = buffer.size
            if (size <= 64L) {
                return buffer.readByteString().hex()
            }
            // For a 100-byte buffer the min is 64, so the hex of the first 64 bytes gets the
            // ellipsis. Buffers of 64 bytes or fewer are printed whole with no ellipsis.
            return buffer.readByteString(kotlin.math.min(size, 64L).toInt()).hex() + "..."
        }
    }

    override fun insertDependency(dependency: Dependency) {
        // The DAO methods share one pattern: the database sits in first and is guarded by
        // assertNotSuspending, and writes use the adapter in second inside a transaction.
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        database.beginTransaction()
        try {
            (second as InsertAdapter).insert(dependency)
            // Reached only when insert returns normally, so a throwing insert leaves the
            // transaction unmarked when endTransaction runs in finally.
            database.markSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the ids of all work specs that depend on prerequisiteId; an id with no dependents
     * gives an empty list.
     */
    override fun b(prerequisiteId: String): ArrayList<String> {
        val statement = QueryStatement.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        statement.bindString(1, prerequisiteId)
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        val cursor = DbQueries.query(database, statement, false)
        try {
            // Sized from the cursor's row count so the list needs no regrowth while each row's
            // first column is copied.
            val list = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            return list
        } finally {
            // The cursor is closed and the statement acquired above is released even when reading
            // a row throws.
            cursor.close()
            statement.release()
        }
    }

    /**
     * service(...) must have stored a Service in second before build; requireSet checks this
     * before the component is made from the singleton component in first.
     */
    override fun build(): ServiceComponent {
        BuilderChecks.requireSet(second as Service?, Service::class.java)
        return AppServiceComponent(first as AppSingletonComponent)
    }

    override fun insert(workName: WorkName) {
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        database.beginTransaction()
        try {
            (second as InsertAdapter).insert(workName)
            database.markSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Reads long_value for key and returns null both when no row matches and when the stored value
     * is SQL NULL, so callers can't tell the two apart.
     */
    override fun d(key: String): Long? {
        val statement = QueryStatement.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        statement.bindString(1, key)
        val database = first as RoomStore
        database.assertNotSuspending()
        val cursor = DbQueries.query(database, statement, false)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * True when none of workSpecId's prerequisites is a workspec row whose state differs from 2. A
     * spec with no dependency rows counts 0 and so returns true.
     */
    override fun e(workSpecId: String): Boolean {
        val statement = QueryStatement.acquire(
            1,
            "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)"
        )
        statement.bindString(1, workSpecId)
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        val cursor = DbQueries.query(database, statement, false)
        try {
            // COUNT always yields one row; the false branch only covers a cursor with none.
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun insertPreference(preference: Preference) {
        val database = first as RoomStore
        database.assertNotSuspending()
        database.beginTransaction()
        try {
            (second as InsertAdapter).insert(preference)
            database.markSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * True when at least one dependency row names prerequisiteId, that is, when some spec waits on
     * it.
     */
    override fun g(prerequisiteId: String): Boolean {
        val statement = QueryStatement.acquire(1, "SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
        statement.bindString(1, prerequisiteId)
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        val cursor = DbQueries.query(database, statement, false)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Lists every name stored for workSpecId in cursor order, or an empty list when it has none.
     */
    override fun h(workSpecId: String): ArrayList<String> {
        val statement = QueryStatement.acquire(1, "SELECT name FROM workname WHERE work_spec_id=?")
        statement.bindString(1, workSpecId)
        val database: RoomStore = first as WorkDatabase_Impl
        database.assertNotSuspending()
        val cursor = DbQueries.query(database, statement, false)
        try {
            val list = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            return list
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /** Counts one more blocker unless blocking has been disabled. */
    fun block(): Boolean {
        // The flag test and the increment share the monitor used by unblock, so they can't
        // interleave with a decrement. Once the flag in second is true, block returns false and
        // leaves the count alone.
        synchronized(this) {
            if (!(second as AtomicBoolean).get()) {
                (first as AtomicInteger).incrementAndGet()
                return true
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun buildAttributes(): AttributeSet {
        // With no putAttribute since the last build there is nothing to merge, and the current set
        // is returned unchanged.
        if ((second as IdentityHashMap<*, *>?) != null) {
            val pending = second as IdentityHashMap<AttributeKey?, Any?>
            for (entry in (first as AttributeSet).data.entries) {
                // Pending values win: a base entry is copied only when its key, compared by
                // identity, has no pending value. Example: base {k1=a, k2=b} with pending {k1=c}
                // builds {k1=c, k2=b}.
                if (!pending.containsKey(entry.key)) {
                    pending[entry.key as AttributeKey?] = entry.value
                }
            }
            first = AttributeSet(pending)
            // Clearing pending makes the merged set the new base, so a second call with no new
            // puts returns the same object.
            second = null
        }
        return first as AttributeSet
    }

    /**
     * Marks the handle cancelled before cancelling the future. cancel(false) does not interrupt a
     * task that is already running.
     */
    fun cancel() {
        (first as ScheduledHandle).cancelled = true
        (second as ScheduledFuture<*>).cancel(false)
    }

    /** Replaces every header called [name] with a single one holding the trimmed [value]. */
    fun addHeader(name: String, value: String?) {
        // namesAndValues is a flat list in which each name is followed by its value, so names sit
        // at even indices.
        val namesAndValues = (second as HeaderList).namesAndValues
        if (name.isEmpty()) {
            throw IllegalArgumentException("name is empty")
        }
        for (i in name.indices) {
            val ch = name[i]
            // Only printable ASCII from 0x20 to 0x7e is allowed. A tab, for example, is rejected
            // and reported as 0x09 with its index.
            if (ch <= '\u001f' || ch >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", ch.code, i, name)
                )
            }
        }
        if (value == null) {
            throw IllegalArgumentException("value == null")
        }
        for (i in value.indices) {
            val ch = value[i]
            if (ch <= '\u001f' || ch >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(Locale.US, "Unexpected char %#04x at %d in header value: %s", ch.code, i, value)
                )
            }
        }
        // Removing both entries at i shifts the next pair down, and i -= 2 cancels the i += 2 so
        // that pair is checked too. Example: [A,1,a,2,B,3] with name "a" drops the first two pairs
        // and keeps [B,3].
        var i = 0
        while (i < namesAndValues.size) {
            if (name.equals(namesAndValues[i] as String?, ignoreCase = true)) {
                namesAndValues.removeAt(i)
                namesAndValues.removeAt(i)
                i -= 2
            }
            i += 2
        }
        // The new pair goes last, so a replaced header moves to the end. Trimming can only remove
        // spaces, since every other control character was rejected above.
        namesAndValues.add(name)
        namesAndValues.add(value.trim())
    }

    /**
     * Every log method asks this first, so message text is built only when the logger would record
     * it at the level in second.
     */
    fun isLoggable2(): Boolean {
        val logger = first as Logger
        val level = second as Level
        return logger.isLoggable(level)
    }

    @Throws(IOException::class)
    fun acquireLock() {
        val path = first as String
        // Runs only while no channel is open, so a call after a successful lock does nothing.
        if ((second as FileChannel?) == null) {
            try {
                val file = File(path)
                val parentFile = file.parentFile
                parentFile?.mkdirs()
                // FileOutputStream creates the file or truncates it to empty. The channel is
                // stored before locking so the catch block can close it if lock fails.
                val channel = FileOutputStream(file).channel
                second = channel
                // lock blocks until this process holds an exclusive lock on the whole file, which
                // lasts as long as the channel stays open.
                channel?.lock()
            } catch (e1: Throwable) {
                // Any failure closes a channel that was opened and clears second, so a later call
                // starts over. The original error is kept as the cause.
                val channel = second as FileChannel?
                channel?.close()
                second = null
                throw IllegalStateException(
                    "Unable to lock file: '" + path + "'.",
                    e1
                )
            }
        }
    }

    override fun applyInsets(view: View, windowInsets: WindowInsetsData): WindowInsetsData {
        val handler = first as InsetsHandler
        val padding = second as InitialPadding
        // The handler gets a fresh copy of the stored padding on every call, so changes it makes
        // to that copy never reach the padding kept in second.
        val initialPadding = InitialPadding()
        initialPadding.start = padding.start
        initialPadding.top = padding.top
        initialPadding.end = padding.end
        initialPadding.bottom = padding.bottom
        return handler.onInsets(view, windowInsets, initialPadding)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val continuation = second as SuspendedCall<Boolean>
        val billingManager = first as BillingManager
        // Response code 0 is the billing library's OK; only then are purchases queried again.
        val success = billingResult.responseCode == 0
        if (success) {
            billingManager.queryPurchases()
        } else {
            val responseCode = billingResult.responseCode
            BillingManager.logError(
                billingManager,
                "Acknowledge failed: " + responseCode + " (" + BillingCodes.describe(billingResult.responseCode) + ")"
            )
        }
        // Only a continuation that is still active is resumed, so one cancelled while waiting is
        // not resumed.
        if (continuation.isActive()) {
            continuation.resumeWith(Result.success(success))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBillingServiceDisconnected() {
        val billingManager = first as BillingManager
        val lock = billingManager.lock
        val pending = second as CompletableSignal<Boolean>
        // Under the manager's lock, the pending connection is cleared only if it is still this
        // listener's signal, so a newer attempt started meanwhile stays in place.
        synchronized(lock) {
            if (billingManager.pendingConnection === pending) {
                billingManager.pendingConnection = null
            }
        }
        (second as CompletableSignal<Boolean>).complete(false)
        val manager = first as BillingManager
        CoroutineLaunch.launch(manager.scope, null, null, ReconnectBlock(manager, null, 0), 3)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val success = billingResult.responseCode == 0
        val billingManager = first as BillingManager
        val lock = billingManager.lock
        val pending = second as CompletableSignal<Boolean>
        // The same identity check as in onBillingServiceDisconnected runs before the signal is
        // completed with the setup outcome.
        synchronized(lock) {
            if (billingManager.pendingConnection === pending) {
                billingManager.pendingConnection = null
            }
        }
        (second as CompletableSignal<Boolean>).complete(success)
        // On success, purchases are refreshed and the manager is told it is connected. A failed
        // setup does neither and starts no reconnect here.
        if (success) {
            (first as BillingManager).queryPurchases()
            BillingManager.onConnected(first as BillingManager)
        }
    }

    /**
     * Logs the length passed in and, through summarize, the hex of at most 64 bytes of data.
     */
    fun logData(direction: Int, streamId: Int, data: DataBuffer, length: Int, endStream: Boolean) {
        if (isLoggable2()) {
            (first as Logger).log(
                second as Level,
                FrameLog.direction(direction) + " DATA: streamId=" + streamId + " endStream=" + endStream +
                    " length=" + length + " bytes=" + summarize(data)
            )
        }
    }

    fun logGoAway(direction: Int, lastStreamId: Int, errorCode: FrameError?, debugData: ByteSeq) {
        if (isLoggable2()) {
            val logger = first as Logger
            val level = second as Level
            val directionName = FrameLog.direction(direction)
            val errorName = errorCode.toString()
            val length = debugData.size()
            // debugData is copied into a new buffer because summarize takes a DataBuffer, not a
            // ByteSeq.
            val buffer = DataBuffer()
            buffer.write(debugData)
            logger.log(
                level,
                directionName + " GO_AWAY: lastStreamId=" + lastStreamId + " errorCode=" + errorName +
                    " length=" + length + " bytes=" + summarize(buffer)
            )
        }
    }

    /**
     * ack is always printed as false, and the ping payload is printed in decimal.
     */
    fun logPing(direction: Int, data: Long) {
        if (isLoggable2()) {
            (first as Logger).log(second as Level, FrameLog.direction(direction) + " PING: ack=false bytes=" + data)
        }
    }

    fun logRstStream(direction: Int, streamId: Int, errorCode: FrameError?) {
        if (isLoggable2()) {
            (first as Logger).log(
                second as Level,
                FrameLog.direction(direction) + " RST_STREAM: streamId=" + streamId + " errorCode=" + errorCode
            )
        }
    }

    /**
     * Stores the service for build and returns this so the calls can be chained.
     */
    override fun service(service: Service): ServiceComponentBuilder {
        second = service
        return this
    }

    fun logSettings(direction: Int, settings: FrameSettings) {
        if (isLoggable2()) {
            val logger = first as Logger
            val level = second as Level
            val builder = StringBuilder().append(FrameLog.direction(direction)).append(" SETTINGS: ack=false settings=")
            // EnumMap prints kinds in enum order. Only kinds whose id is set in settings appear,
            // each with the value at that id.
            val map = EnumMap<SettingKind, Int>(SettingKind::class.java)
            for (kind in SettingKind.values()) {
                if (settings.isSet(kind.id)) {
                    val id = kind.id
                    map[kind] = (settings.values as IntArray)[id]
                }
            }
            logger.log(level, builder.append(map.toString()).toString())
        }
    }

    override fun toString(): String {
        when (type) {
            11 -> return "Bounds{lower=" + (first as InsetValues?) + " upper=" + (second as InsetValues?) + "}"
            16 -> return "Request{url=" + (first as RequestUrl?) + "}"
            20 -> {
                val variable = first as GoalVariable?
                var s = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        s = Strings.builder(s).append((first as GoalVariable).strengths[i]).append(" ").toString()
                    }
                }
                return Strings.builder(s, "] ").append(first as GoalVariable?).toString()
            }
            else -> return super.toString()
        }
    }

    fun logWindowUpdate(direction: Int, windowSizeIncrement: Long, streamId: Int) {
        if (isLoggable2()) {
            val logger = first as Logger
            val level = second as Level
            logger.log(
                level,
                FrameLog.direction(direction) + " WINDOW_UPDATE: streamId=" + streamId +
                    " windowSizeIncrement=" + windowSizeIncrement
            )
        }
    }

    /**
     * Status 0 means the typeface loaded, and the callback gets it through a TypefaceTask. Any
     * other status is handed on with the callback in an IndexedRunnable. Either way the callback
     * is reached only through the executor in second.
     */
    fun dispatchFontResult(result: TypefaceResult) {
        val executor = second as CallbackExecutor
        val callback = first as FontCallback
        val status = result.status
        if (status == 0) {
            val typeface = result.typeface
            executor.execute(TypefaceTask(2, callback, typeface, false))
            return
        }
        executor.execute(IndexedRunnable(status, 4, callback))
    }

    @Suppress("UNCHECKED_CAST")
    fun putAttribute(key: AttributeKey?, value: Any?) {
        // The pending map is created on the first put with room for one entry. IdentityHashMap
        // matches keys by reference, so two equal but distinct keys stay separate.
        if ((second as IdentityHashMap<*, *>?) == null) {
            second = IdentityHashMap<AttributeKey?, Any?>(1)
        }
        (second as IdentityHashMap<AttributeKey?, Any?>).put(key, value)
    }

    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = second as CardView
        // The shadow insets are recorded, then each side is added to the content padding before
        // CardView.a. Example: a left of 4 with content padding 8 passes 12.
        cardView.mShadowBounds.set(left, top, right, bottom)
        val contentPadding = cardView.mContentPadding
        CardView.a(
            cardView,
            left + contentPadding.left,
            top + contentPadding.top,
            right + contentPadding.right,
            bottom + contentPadding.bottom
        )
    }

    /**
     * Decrements under the same monitor as block. A call without a matching block drives the count
     * to -1, and the exception is thrown after the decrement has happened.
     */
    fun unblock() {
        synchronized(this) {
            (first as AtomicInteger).decrementAndGet()
            if ((first as AtomicInteger).get() < 0) {
                throw IllegalStateException("Unbalanced call to unblock() detected.")
            }
        }
    }

    constructor(type: Int, first: Any?, second: Any?) {
        this.type = type
        this.first = first
        this.second = second
    }

    /**
     * The flag is not stored, and first stays null.
     */
    constructor(type: Int, second: Any?, flag: Boolean) {
        this.type = type
        this.second = second
    }

    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    constructor(first: Any?, type: Int) {
        this.type = type
        this.first = first
    }

    /**
     * Type 7 puts an empty list in first and, in second, the application context, which outlives
     * any activity passed in.
     */
    constructor(context: Context) {
        type = 7
        first = ArrayList<Any?>()
        second = context.applicationContext
    }

    constructor(database: WorkDatabase_Impl, type: Int) {
        this.type = type
        // Type 14 gets an InsertAdapter built with 3; every other type gets one built with 0.
        when (type) {
            14 -> {
                first = database
                second = InsertAdapter(database, 3)
            }
            else -> {
                first = database
                second = InsertAdapter(database, 0)
            }
        }
    }

    constructor(database: WorkDatabase) {
        type = 13
        first = database
        second = InsertAdapter(database)
    }

    /**
     * Type 16 takes the builder's url and wraps its header list in a HeaderSnapshot; toString then
     * prints the url as Request{url=...}.
     */
    constructor(builder: ProtocolHandler) {
        type = 16
        first = builder.first as RequestUrl?
        val headers = builder.second as HeaderList
        second = HeaderSnapshot(headers)
    }

    /**
     * Type 6 lock holder: "data/app.db" gives "data/app.db.lck". second stays null until
     * acquireLock opens the channel.
     */
    constructor(path: String) {
        type = 6
        first = path + ".lck"
    }

    /**
     * Type 5 blocker: count 0 in first and the flag false in second, so block succeeds until the
     * flag is set.
     */
    constructor(owner: BlockOwner) {
        type = 5
        first = AtomicInteger(0)
        second = AtomicBoolean(false)
    }

    /**
     * Type 19 holds two AtomicLongs starting at 0. Any other type becomes a frame logger with
     * level FINE and the logger named after ClientTransport, as the log methods expect.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            19 -> {
                first = AtomicLong()
                second = AtomicLong()
            }
            else -> {
                val level = Level.FINE
                val logger = Logger.getLogger(ClientTransport::class.java.name)
                NullChecks.checkNotNull(level, "level")
                second = level
                NullChecks.checkNotNull(logger, "logger")
                first = logger
            }
        }
    }

    /**
     * status goes through checkNotNull before it is stored; value is stored as given, null
     * included.
     */
    constructor(status: RpcStatus, value: Any?) {
        type = 2
        NullChecks.checkNotNull(status, "status")
        first = status
        second = value
    }

    constructor(handle: ScheduledHandle, future: ScheduledFuture<*>) {
        type = 3
        first = handle
        NullChecks.checkNotNull(future, "future")
        second = future
    }
}
