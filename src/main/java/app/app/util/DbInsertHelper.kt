/*
 * Provides an abstract row inserter plus a companion of unrelated static helpers. A subclass
 * supplies the statement string and the binding of one item, and insertAll and insert then
 * prepare, bind, step and close. The companion classifies business types and regions, and
 * recommendedTemplate, templatesFor and normalizeTemplate build receipt template keys from those
 * checks, always testing region before business type. Other helpers convert between JsonReader,
 * JsonWriter, org.json and Bundle, bridge Task and continuations to coroutines, and record sale
 * payments through a DAO. Reflection and class-loader lookups are cached in mutable companion
 * fields shared by every caller.
 */
package app.util

import androidx.sqlite.SQLiteStatement
import androidx.sqlite.SQLiteConnection

import android.adservices.topics.GetTopicsResponse
import android.content.res.Configuration
import android.graphics.Typeface
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.Trace
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import callbacks.NoOpErrorHandler
import app.checkout.MatchResult
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.pos.R
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzfgy
import com.google.android.gms.tasks.Task
import coroutines.ContextContinuationWrapper
import coroutines.ContinuationWrapper
import descriptors.ContextDescriptor
import descriptors.Descriptor
import exec.TaskExecutor
import executors.DirectExecutor
import files.FileNode
import files.FileTree
import internals.NullableDescriptor
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.GmsLogger
import app.model.ProfitCoverage
import app.pos.ui.CurrencyMath
import operations.OperationResolver
import ops.Tracer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parcels.SafeParcel
import support.SupportUtils
import tags.LogTag
import topics.EncryptedTopicItem
import topics.TopicItem
import app.topics.TopicsResponse
import tracing.TraceApi29
import java.io.FileNotFoundException
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.random.Random
import kotlin.reflect.KClass

/**
 * Upper bound on the length truncate keeps: a string of 200 characters comes back as its first
 * 127.
 */
private const val MAX_LOG_LEN = 127

/**
 * Base for inserters. A subclass supplies the statement string and how one item binds to it, and
 * inherits the null-skipping insert loops.
 */
abstract class DbInsertHelper : NoOpErrorHandler {

    /**
     * Redeclared abstract, so each concrete subclass must supply both onResult and onError itself.
     */
    override abstract fun onResult(result: MatchResult)
    override abstract fun onError(error: Throwable, )

    /**
     * Prepares one statement for the whole batch and reuses it for every item, so preparation
     * happens once. A null iterable returns without preparing anything, and null elements are
     * skipped. No transaction is opened here, so any grouping of the writes is up to the caller.
     */
    fun insertAll(connection: SQLiteConnection, items: Iterable<*>?) {
        if (items == null) return
        // use closes the statement when the loop ends or when an item throws, so a failed bind or
        // step still releases it.
        connection.prepare(tableName()).use { stmt ->
            for (item in items) {
                if (item == null) continue
                bindValues(stmt, item)
                stmt.step()
                // reset returns the statement to its start, so the next item's bind and step run
                // as a fresh execution of the same statement.
                stmt.reset()
            }
        }
    }

    /**
     * Single-item form of insertAll: the same prepare, bind and step, but no reset, because the
     * statement is closed right after. A null item returns before anything is prepared.
     */
    fun insert(connection: SQLiteConnection, item: Any?) {
        if (item == null) return
        connection.prepare(tableName()).use { stmt ->
            bindValues(stmt, item)
            stmt.step()
        }
    }

    /**
     * Called once for each non-null item, after prepare and before step. The item arrives as Any,
     * so implementations cast it to their own row type.
     */
    abstract fun bindValues(stmt: SQLiteStatement, item: Any)

    /**
     * Its return value is what prepare receives in both insert paths, and bindValues binds against
     * the statement built from it.
     */
    abstract fun tableName(): String

    /**
     * Holds static helpers and mutable caches. The fields are plain shared state, read and written
     * by isEnabled and getDynamiteClassLoader.
     */
    companion object {
        /**
         * Cached result of getDynamiteClassLoader. Once it is non-null it is returned without
         * another lookup, while null makes the next call search again.
         */
        @JvmField
        var dynamiteClassLoader: ClassLoader? = null

        /**
         * Thread found or started by getDynamiteClassLoader. It is kept even when reading its
         * class loader yields null, so later calls skip the thread search.
         */
        @JvmField
        var dynamiteThread: Thread? = null

        /**
         * Tag read by reflection in isEnabled and passed to isTagEnabled. It stays 0 until that
         * first lookup succeeds.
         */
        @JvmField
        var traceTag: Long = 0L

        /**
         * Cached reflective handle for isTagEnabled. Null means the lookup has not yet succeeded,
         * so isEnabled tries it again on the next call.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmField
        var spareTraceMethod: Method? = null

        @JvmField
        var extraTraceMethod: Method? = null

        /** Returns true if tracing is enabled. */
        @JvmStatic
        fun isEnabled(): Boolean {
            // From API 29 the platform answer is used directly, and no reflection or caching
            // happens.
            if (Build.VERSION.SDK_INT >= 29) {
                return TraceApi29.isEnabled()
            }
            try {
                // traceTag is written before the method handle, so a non-null handle always means
                // the tag was read too. If either lookup throws, the handle stays null and the
                // next call tries again.
                if (isTagEnabledMethod == null) {
                    traceTag = Trace::class.java
                        .getField("TRACE_TAG_APP")
                        .getLong(null)
                    isTagEnabledMethod = Trace::class.java
                        .getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                // isTagEnabled is static, so the receiver is null, and the single argument is the
                // cached tag.
                val result = isTagEnabledMethod!!.invoke(null, traceTag)
                return result as Boolean
            } catch (exception: Exception) {
                // logReflectionFailure rethrows when the invoked method itself threw, so isEnabled
                // can still throw. Only lookup and access failures reach the false below.
                logReflectionFailure("isTagEnabled", exception)
                return false
            }
        }

        /**
         * True only when every bit of source is set in the event's source, not just one of them. A
         * source value with two bits passes only if the event carries both.
         */
        @JvmStatic
        fun isFromSource(event: MotionEvent, source: Int): Boolean {
            return (event.source and source) == source
        }

        /** True unless [b] is a UTF-8 continuation byte (0x80..0xBF). */
        @JvmStatic
        fun isNotUtf8Continuation(b: Byte): Boolean {
            // Bytes are signed, so 0x80..0xBF are -128..-65 and only values above -65 pass. 0x41
            // is 65 and passes, 0xBF is -65 and fails, and 0xC3 is -61 and passes.
            return b > -65
        }

        /** Starts [block] on [executor] through a future and returns a fresh tracer. */
        @JvmStatic
        fun launchOperation(tracer: Tracer, label: String, executor: TaskExecutor, block: () -> Unit): Tracer {
            // The future receives a fresh MutableLiveData holding Tracer.initialState, together
            // with the given tracer, label, executor and block.
            val state = MutableLiveData(Tracer.initialState)
            SupportUtils.launchFuture(OperationResolver(executor, tracer, label, block, state))
            // The returned Tracer is newly constructed, not the one passed in. The passed tracer
            // only travels into the resolver.
            return Tracer()
        }

        /**
         * Returns a re-weighted copy only when all of these hold: API 31 or above, a defined and
         * non-zero weight adjustment in the configuration, and a typeface is given. Every other
         * case returns null rather than the input typeface, so callers must fall back to their own
         * typeface.
         */
        @JvmStatic
        fun adjustTypefaceWeight(configuration: Configuration, typeface: Typeface?): Typeface? {
            if (Build.VERSION.SDK_INT >= 31 &&
                configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED &&
                configuration.fontWeightAdjustment != 0 && typeface != null
            ) {
                // The new weight is the typeface's weight plus the adjustment, clamped to 1..1000.
                // 400 plus 300 gives 700, while 900 plus 300 is cut to 1000. Italic is kept.
                val weight = typeface.weight
                return Typeface.create(
                    typeface,
                    SupportUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
                    typeface.isItalic,
                )
            }
            return null
        }

        /** Returns a random int within [range], both ends included. */
        @JvmStatic
        fun randomIntInRange(range: IntRange): Int {
            val start = range.first
            // An empty range such as 5..4 throws before any draw.
            if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
            val end = range.last
            // nextInt's upper bound is exclusive, so end + 1 makes end itself reachable: 1..6
            // draws from nextInt(1, 7).
            if (end < Int.MAX_VALUE) {
                return Random.nextInt(start, end + 1)
            }
            // When end is Int.MAX_VALUE, end + 1 would overflow, so the draw shifts down by one
            // and back up. For 0..Int.MAX_VALUE it draws nextInt(-1, Int.MAX_VALUE) and adds 1.
            if (start > Int.MIN_VALUE) {
                return Random.nextInt(start - 1, end) + 1
            }
            // Only the full Int range reaches this point, and then any Int is a valid result.
            return Random.nextInt()
        }

        /**
         * Records a pending sale payment of [amountRupees], refusing to do so when the payments
         * already recorded plus this one would exceed [saleAmountRupees].
         */
        @JvmStatic
        suspend fun settleSalePayment(
            salePaymentDao: SalePaymentDao,
            shopId: String,
            saleId: String,
            paymentMode: String,
            amountRupees: Double,
            saleAmountRupees: Double,
            paidAt: Long,
            currencyCode: String?,
        ) {
            // All three amounts are compared in minor units from CurrencyMath, using the same
            // currency code. A paid amount that is zero or negative in minor units returns without
            // reading or writing anything.
            val paidMinor = CurrencyMath.toMinorUnits(amountRupees, currencyCode)
            if (paidMinor <= 0) return
            // The total already recorded is read from the DAO and converted the same way as the
            // other two amounts.
            val priorMinor = CurrencyMath.toMinorUnits(salePaymentDao.getPaidAmount(shopId, saleId).toDouble(), currencyCode)
            val saleAmountMinor = CurrencyMath.toMinorUnits(saleAmountRupees, currencyCode)
            // The total already recorded plus the new payment is compared with the sale amount.
            // With 500.00 recorded on a 500.00 sale any further positive payment throws before
            // any insert.
            if (priorMinor + paidMinor > saleAmountMinor) {
                throw IllegalStateException("Recorded payments exceed the ledger amount paid for this sale. Reconcile payments before settling.")
            }

            // Each call gets a new random id, so each call inserts a separate row.
            val id = UUID.randomUUID().toString()
            // "upi_qr" and "UPI" both become "UPI". Any other mode is only uppercased, so "wallet"
            // is stored as "WALLET".
            val normalizedMode = when (paymentMode.uppercase(Locale.ROOT)) {
                "UPI_QR", "UPI" -> "UPI"
                "CARD" -> "CARD"
                "CASH" -> "CASH"
                else -> paymentMode.uppercase(Locale.ROOT)
            }
            // The major amount is rebuilt from paidMinor rather than taken from amountRupees, so
            // both stored amounts agree on the rounded value. The row is stored with status
            // "PENDING".
            salePaymentDao.insertAll(
                listOf(
                    SalePaymentEntity(
                        id,
                        shopId,
                        saleId,
                        normalizedMode,
                        CurrencyMath.toMajorUnits(paidMinor, currencyCode),
                        paidMinor,
                        paidAt,
                        "PENDING",
                    )
                )
            )
        }

        /**
         * Clamps before rounding because Math.round on a Double gives a Long that may not fit an
         * Int. 3.0e10 and positive infinity both return Int.MAX_VALUE, and NaN throws.
         */
        @JvmStatic
        fun roundToInt(value: Double): Int {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            if (value > Int.MAX_VALUE) {
                return Int.MAX_VALUE
            }
            if (value < Int.MIN_VALUE) {
                return Int.MIN_VALUE
            }
            // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
            return Math.round(value).toInt()
        }

        /**
         * NaN throws. Infinities and out-of-range values are clamped by Math.round to
         * Long.MIN_VALUE or Long.MAX_VALUE.
         */
        @JvmStatic
        fun roundToLong(value: Double): Long {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            } else {
                return Math.round(value)
            }
        }

        /** Builds a log tag from the object's simple class name. */
        @JvmStatic
        fun simpleNameTag(obj: Any): LogTag {
            return LogTag(obj.javaClass.simpleName)
        }

        @JvmStatic
        fun truncate(s: String): String = if (s.length <= MAX_LOG_LEN) {
            s
        } else {
            // The cut counts UTF-16 chars, so a surrogate pair that spans the limit is split.
            s.substring(startIndex = 0, endIndex = MAX_LOG_LEN)
        }

        /** Invokes [block] with [completion] wrapped in a continuation that carries its context. */
        @JvmStatic
        fun invokeWithWrappedContinuation(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>,
        ): Any? {
            val context = completion.context
            // An identity check against EmptyCoroutineContext picks the wrapper. Any other context
            // is handed explicitly to ContextContinuationWrapper along with the completion.
            val wrapper: Continuation<Any?> = if (context === EmptyCoroutineContext) {
                ContinuationWrapper(completion)
            } else {
                ContextContinuationWrapper(completion, context)
            }
            // block's return value is passed back unchanged.
            return block.invoke(receiver, wrapper)
        }

        /** Maps a zero-based index to its one-based value among 1..3, falling back to 1. */
        @JvmStatic
        fun cyclicValue(index: Int): Int {
            // Looks for the value in 1..3 whose zero-based position equals index. 0 gives 1 and 2
            // gives 3, while anything else, such as 5 or -1, falls through to 1.
            for (value in intArrayOf(1, 2, 3)) {
                if (value - 1 == index) {
                    return value
                }
            }
            return 1
        }

        /**
         * Converts one level at a time and recurses into nested objects, and a null object gives
         * null. Values that cannot be mapped are logged and left out, so the bundle may hold fewer
         * keys than the JSON.
         */
        @JvmStatic
        fun jsonToBundle(json: JSONObject?): Bundle? {
            if (json == null) return null
            val keys = json.keys()
            val bundle = Bundle()
            while (keys.hasNext()) {
                val key = keys.next()
                // opt returns null only for a missing key. An explicit JSON null comes back as
                // JSONObject.NULL, matches no branch below and is logged as unsupported.
                val value = json.opt(key) ?: continue
                // Integers parsed from JSON arrive as Int or Long and keep that type, while
                // fractional numbers arrive as Double.
                when (value) {
                    is Boolean -> bundle.putBoolean(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is String -> bundle.putString(key, value)
                    is JSONArray -> {
                        // An empty array is skipped without a warning, so its key is absent from
                        // the bundle.
                        if (value.length() != 0) {
                            val length = value.length()
                            var first: Any? = null
                            var i = 0
                            // The first non-null element sets the type for the whole array. For
                            // [null, "a", 3] that element is "a", so a string array is built.
                            while (first == null && i < length) {
                                first = if (!value.isNull(i)) value.opt(i) else null
                                i++
                            }
                            when {
                                first == null ->
                                    GmsLogger.warn("Expected JSONArray with at least 1 non-null element for key:$key")
                                // Null slots stay null in the Bundle array. A slot that is not an
                                // object gives null from optJSONObject, and jsonToBundle turns
                                // that into null as well.
                                first is JSONObject -> {
                                    val bundles = arrayOfNulls<Bundle>(length)
                                    for (j in 0 until length) {
                                        bundles[j] = if (!value.isNull(j)) jsonToBundle(value.optJSONObject(j)) else null
                                    }
                                    bundle.putParcelableArray(key, bundles)
                                }
                                // Elements that are not numbers, nulls included, become NaN
                                // through optDouble, so [1, null, 2.5] gives 1.0, NaN, 2.5.
                                first is Number -> {
                                    val doubles = DoubleArray(value.length())
                                    for (j in 0 until length) {
                                        doubles[j] = value.optDouble(j)
                                    }
                                    bundle.putDoubleArray(key, doubles)
                                }
                                // Elements that are not strings are turned into their text form by
                                // optString, so [null, "a", 3] gives null, "a", "3".
                                first is CharSequence -> {
                                    val strings = arrayOfNulls<String>(length)
                                    for (j in 0 until length) {
                                        strings[j] = if (!value.isNull(j)) value.optString(j) else null
                                    }
                                    bundle.putStringArray(key, strings)
                                }
                                // Elements that cannot be read as booleans become false.
                                first is Boolean -> {
                                    val booleans = BooleanArray(length)
                                    for (j in 0 until length) {
                                        booleans[j] = value.optBoolean(j)
                                    }
                                    bundle.putBooleanArray(key, booleans)
                                }
                                else -> GmsLogger.warn(
                                    "JSONArray with unsupported type " + first.javaClass.canonicalName + " for key:" + key
                                )
                            }
                        }
                    }
                    is JSONObject -> bundle.putBundle(key, jsonToBundle(value))
                    else -> GmsLogger.warn("Unsupported type for key:$key")
                }
            }
            return bundle
        }

        /**
         * Returns the context class loader of the "GmsDynamite" thread, finding or starting that
         * thread inside the "dynamiteLoader" thread group on first use.
         */
        @JvmStatic
        @Synchronized
        fun getDynamiteClassLoader(): ClassLoader? {
            // Only a null cache triggers a lookup. A loader that is found is computed once and
            // kept, while a null result is retried on every call.
            if (dynamiteClassLoader == null) {
                var thread = dynamiteThread
                var loader: ClassLoader? = null
                // The labelled run lets the thread search leave early with return@resolve and
                // still reach the assignment to dynamiteClassLoader below.
                run resolve@{
                    if (thread == null) {
                        // The search starts from the main looper thread's group. Without a group
                        // no thread can be found, and the loader stays null.
                        val threadGroup = Looper.getMainLooper().thread.threadGroup
                        if (threadGroup == null) {
                            thread = null
                        } else {
                            // Locking on Void's class object serializes group and thread
                            // enumeration with every other caller that takes the same lock, not
                            // only with calls to this method.
                            synchronized(Void::class.java) {
                                var failure: SecurityException? = null
                                try {
                                    // The arrays are sized from activeGroupCount and activeCount
                                    // and then filled by enumerate. Both calls include nested
                                    // groups, so a "dynamiteLoader" group anywhere under the main
                                    // group is found.
                                    val groupCount = threadGroup.activeGroupCount()
                                    val groups = arrayOfNulls<ThreadGroup>(groupCount)
                                    threadGroup.enumerate(groups)
                                    var loaderGroup: ThreadGroup? = null
                                    for (i in 0 until groupCount) {
                                        val group = groups[i]!!
                                        if ("dynamiteLoader" == group.name) {
                                            loaderGroup = group
                                            break
                                        }
                                    }
                                    // When no group of that name exists, one is created under the
                                    // main thread's group, so later calls find it by name.
                                    if (loaderGroup == null) {
                                        loaderGroup = ThreadGroup(threadGroup, "dynamiteLoader")
                                    }
                                    val threadCount = loaderGroup.activeCount()
                                    val threads = arrayOfNulls<Thread>(threadCount)
                                    loaderGroup.enumerate(threads)
                                    var found: Thread? = null
                                    for (i in 0 until threadCount) {
                                        val candidate = threads[i]!!
                                        if ("GmsDynamite" == candidate.name) {
                                            found = candidate
                                            break
                                        }
                                    }
                                    thread = found
                                    // When no thread of that name exists, a new "GmsDynamite"
                                    // thread is created in the group, its context class loader is
                                    // cleared and it is started. The loader read below is whatever
                                    // the thread holds at that moment.
                                    if (found == null) {
                                        try {
                                            val created = DynamiteLoaderThread(loaderGroup, "GmsDynamite")
                                            thread = created
                                            try {
                                                created.contextClassLoader = null
                                                created.start()
                                            } catch (e: SecurityException) {
                                                // A failure to start still leaves thread set to the
                                                // created object, so it is cached and its loader is
                                                // read below.
                                                failure = e
                                            }
                                        } catch (e: SecurityException) {
                                            failure = e
                                        }
                                    }
                                } catch (e: SecurityException) {
                                    // Any SecurityException during the search drops the thread.
                                    // The failure is only logged and never thrown.
                                    failure = e
                                    thread = null
                                }
                                if (failure != null) {
                                    Log.w(
                                        "DynamiteLoaderV2CL",
                                        "Failed to enumerate thread/threadgroup " + failure.message
                                    )
                                }
                            }
                        }
                        // The thread is cached even when its loader later turns out null, so the
                        // group search runs again only while no thread is known.
                        dynamiteThread = thread
                        if (thread == null) return@resolve
                    }
                    val current = thread!!
                    // The loader is read under the thread's own monitor. A SecurityException here
                    // is logged and leaves loader null.
                    synchronized(current) {
                        try {
                            loader = dynamiteThread!!.contextClassLoader
                        } catch (e: SecurityException) {
                            Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                        }
                    }
                }
                dynamiteClassLoader = loader
            }
            return dynamiteClassLoader
        }

        /**
         * When a list is passed, values are appended to it, so that list is changed and returned.
         * A null array returns the container untouched, which is a new empty list if none was
         * given.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToStrings(array: JSONArray?, result: ArrayList<String>?): List<String> {
            val container = result ?: ArrayList()
            if (array != null) {
                for (i in 0 until array.length()) container.add(array.getString(i))
            }
            return container
        }

        /**
         * Expects the reader to sit at an array start and leaves it just past the array's end.
         * nextString also accepts numbers and returns their text, but a nested array, an object, a
         * boolean or a null throws.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readStringList(reader: JsonReader): ArrayList<String?> {
            val result = arrayListOf<String?>()
            reader.beginArray()
            while (reader.hasNext()) {
                result.add(reader.nextString())
            }
            reader.endArray()
            return result
        }

        /**
         * Calls readJsonObject and itself in turn, so nested arrays and objects of any depth are
         * rebuilt. Every number is read with nextDouble, so 3 comes back as 3.0, and a JSON null
         * or any other token throws IllegalStateException.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonArray(reader: JsonReader): JSONArray {
            val array = JSONArray()
            reader.beginArray()
            while (reader.hasNext()) {
                val token = reader.peek()
                if (JsonToken.BEGIN_ARRAY == token) {
                    array.put(readJsonArray(reader))
                    continue
                }
                if (JsonToken.BEGIN_OBJECT == token) {
                    array.put(readJsonObject(reader))
                    continue
                }
                if (JsonToken.BOOLEAN == token) {
                    array.put(reader.nextBoolean())
                    continue
                }
                if (JsonToken.NUMBER == token) {
                    array.put(reader.nextDouble())
                    continue
                }
                if (JsonToken.STRING != token) {
                    throw IllegalStateException("unexpected json token: $token")
                }
                array.put(reader.nextString())
            }
            reader.endArray()
            return array
        }

        /**
         * getJSONObject throws both for a missing key and for a value that is not an object, so in
         * {"a": 5} the value under "a" is replaced by a new empty object. The returned object is
         * the one stored, so writes to it show up in jsonObject.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getOrCreateJsonObject(jsonObject: JSONObject, key: String): JSONObject {
            return try {
                jsonObject.getJSONObject(key)
            } catch (e: JSONException) {
                JSONObject().also {
                    jsonObject.put(key, it)
                }
            }
        }

        /**
         * A missing key, a null or any value that is not a Number gives 0.0. The string "12" also
         * gives 0.0, because no parsing happens.
         */
        @JvmStatic
        fun getDoubleOrZero(key: String, map: Map<String, Any?>): Double {
            val number = map[key] as? Number
            if (number != null) {
                return number.toDouble()
            }
            return 0.0
        }

        /**
         * Works like readJsonArray but for objects: the name is read first and the token after it
         * chooses the reader. Numbers become Double and null values throw. A repeated name
         * overwrites the earlier value through put.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonObject(reader: JsonReader): JSONObject {
            val json = JSONObject()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                val token = reader.peek()
                if (JsonToken.BEGIN_ARRAY == token) {
                    json.put(name, readJsonArray(reader))
                    continue
                }
                if (JsonToken.BEGIN_OBJECT == token) {
                    json.put(name, readJsonObject(reader))
                    continue
                }
                if (JsonToken.BOOLEAN == token) {
                    json.put(name, reader.nextBoolean())
                    continue
                }
                if (JsonToken.NUMBER == token) {
                    json.put(name, reader.nextDouble())
                    continue
                }
                if (JsonToken.STRING != token) {
                    throw IllegalStateException("unexpected json token: $token")
                }
                json.put(name, reader.nextString())
            }
            reader.endObject()
            return json
        }

        /** Copies every map in the list under [key], keeping only non-null values with string keys. */
        @JvmStatic
        fun getMapList(key: String, map: Map<String, Any?>): ArrayList<Map<String, Any>> {
            // A missing key or a value that is not a list gives an empty list.
            val list = map[key] as? List<*>
            val result = ArrayList<Map<String, Any>>()
            for (item in list ?: emptyList<Any?>()) {
                // Items that are not maps are dropped. Inside each map, null values are dropped
                // and keys are turned into strings, so a key 1 becomes "1".
                val entries = item as? Map<*, *>
                val copy: Map<String, Any>? = if (entries == null) {
                    null
                } else {
                    buildMap {
                        for ((entryKey, entryValue) in entries) {
                            if (entryValue != null) {
                                put(entryKey.toString(), entryValue)
                            }
                        }
                    }
                }
                // A map whose values are all null still yields an empty copy, and that copy is
                // kept.
                if (copy != null) {
                    result.add(copy)
                }
            }
            return result
        }

        /**
         * Writes each element according to its type and recurses into nested arrays and objects.
         * Any other element, JSONObject.NULL included, raises JSONException, which is rethrown
         * wrapped in IOException. Elements written before that point stay in the writer's output.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonArray(writer: JsonWriter, array: JSONArray) {
            try {
                writer.beginArray()
                for (i in 0 until array.length()) {
                    val value = array.get(i)
                    if (value is String) {
                        writer.value(value)
                    } else if (value is Number) {
                        writer.value(value)
                    } else if (value is Boolean) {
                        writer.value(value)
                    } else if (value is JSONObject) {
                        writeJsonObject(writer, value)
                    } else {
                        if (value !is JSONArray) {
                            throw JSONException("unable to write field: $value")
                        }
                        writeJsonArray(writer, value)
                    }
                }
                writer.endArray()
            } catch (e: JSONException) {
                throw IOException(e)
            }
        }

        /**
         * A value that is not a Number gives null, because no parsing happens. A Double is
         * truncated by toLong, so 2.9 gives 2.
         */
        @JvmStatic
        fun getLongOrNull(key: String, map: Map<String, Any?>): Long? {
            val number = map[key] as? Number
            if (number != null) {
                return number.toLong()
            }
            return null
        }

        /**
         * Follows the same rules as writeJsonArray. Each key is written with name before its
         * value, nested values recurse through the writer that name returns, and an unsupported
         * value such as JSONObject.NULL ends in IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonObject(writer: JsonWriter, json: JSONObject) {
            try {
                writer.beginObject()
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = json.get(key)
                    if (value is String) {
                        writer.name(key).value(value)
                        continue
                    }
                    if (value is Number) {
                        writer.name(key).value(value)
                        continue
                    }
                    if (value is Boolean) {
                        writer.name(key).value(value)
                        continue
                    }
                    if (value is JSONObject) {
                        writeJsonObject(writer.name(key), value)
                        continue
                    }
                    if (value !is JSONArray) {
                        throw JSONException("unable to write field: $value")
                    }
                    writeJsonArray(writer.name(key), value)
                }
                writer.endObject()
            } catch (e: JSONException) {
                throw IOException(e)
            }
        }

        /**
         * A value that is not a String, such as a number, gives null rather than its text.
         */
        @JvmStatic
        fun getStringOrNull(key: String, map: Map<String, Any?>): String? {
            return map[key] as? String
        }

        /**
         * Writes into an in-memory StringWriter, and close flushes the JsonWriter before the text
         * is read. A write failure is logged and turned into null, so a null result can mean
         * either a null source or a failed write.
         */
        @JvmStatic
        fun toJsonString(source: zzfgy?): String? {
            if (source == null) {
                return null
            }
            val out = StringWriter()
            try {
                val jsonWriter = JsonWriter(out)
                // writeJsonValue handles zzfgy by writing its zzd object.
                writeJsonValue(jsonWriter, source)
                jsonWriter.close()
            } catch (e: IOException) {
                GmsLogger.error("Error when writing JSON.", e)
                return null
            }
            return out.toString()
        }

        /** Returns the string under [key], or an empty string when it is missing or not a String. */
        @JvmStatic
        fun getTextOrEmpty(key: String, map: Map<String, Any?>): String {
            return map[key] as? String ?: ""
        }

        /** Walks [path] except its last element and returns the object reached, or null. */
        @JvmStatic
        fun getParentJsonObject(json: JSONObject?, path: Array<String>): JSONObject? {
            // Returns null as soon as a step is missing or is not an object. A path of zero or one
            // element returns json itself. For ["a", "b", "c"] it returns json.a.b and leaves "c"
            // for the caller to read.
            var current = json
            for (i in 0 until path.size - 1) {
                if (current == null) {
                    return null
                }
                current = current.optJSONObject(path[i])
            }
            return current
        }

        /** Returns the string under [key], or an empty string when it is missing or not a String. */
        @JvmStatic
        fun getStringOrEmpty(key: String, map: Map<String, Any?>): String {
            return map[key] as? String ?: ""
        }

        /**
         * Maps Kotlin values onto JSON recursively. Map entries with keys that are not Strings are
         * skipped silently, and a value of any other type is written as null instead of failing.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonValue(writer: JsonWriter, value: Any?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            if (value is Number) {
                writer.value(value)
                return
            }
            if (value is Boolean) {
                writer.value(value)
                return
            }
            if (value is String) {
                writer.value(value)
                return
            }
            if (value is zzfgy) {
                writeJsonObject(writer, value.zzd)
                return
            }
            if (value is Map<*, *>) {
                writer.beginObject()
                for ((key, entryValue) in value) {
                    if (key is String) {
                        writeJsonValue(writer.name(key), entryValue)
                    }
                }
                writer.endObject()
                return
            }
            if (value is List<*>) {
                writer.beginArray()
                for (item in value) {
                    writeJsonValue(writer, item)
                }
                writer.endArray()
                return
            }
            writer.nullValue()
        }

        /** Suspends until [task] completes and returns its result, rethrowing its failure. */
        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>): T {
            // Fast path for a task that has already finished. Its exception takes priority over
            // cancellation, and a cancelled task becomes a CancellationException, all without
            // suspending.
            if (task.isComplete) {
                val exception = task.exception
                if (exception != null) {
                    throw exception
                }
                if (task.isCanceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                }
                return task.result
            }
            // Otherwise suspends until the completion listener fires on DirectExecutor. A failure
            // resumes with its exception, a cancelled task cancels the continuation, and success
            // resumes with the result.
            return suspendCancellableCoroutine { continuation ->
                task.addOnCompleteListener(DirectExecutor) { completed ->
                    val exception = completed.exception
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else if (completed.isCanceled) {
                        // cancel with no cause makes the suspended caller see a
                        // CancellationException.
                        continuation.cancel()
                    } else {
                        continuation.resume(completed.result)
                    }
                }
            }
        }

        /**
         * The outcome depends on coverage. With total 0 the formatted profit shows and the
         * coverage line is hidden. With 0 of 5 covered, the unavailable text shows along with the
         * none message. With 3 of 5, the profit shows with a partial message built from 3 and 5.
         * With 5 of 5, the profit shows and the line is hidden.
         */
        @JvmStatic
        fun bindProfit(
            profitView: TextView,
            coverageView: TextView?,
            profit: Double,
            coverage: ProfitCoverage,
            formatter: (Double) -> CharSequence,
        ) {
            val covered = coverage.coveredCount
            val total = coverage.totalCount
            // Only the case with items present and none covered replaces the profit figure. With
            // no items at all, the profit is still formatted.
            val noneCovered = total > 0 && covered == 0
            profitView.text = if (noneCovered) {
                profitView.context.getString(R.string.profit_unavailable)
            } else {
                formatter(profit)
            }
            // Without a coverage view, only the profit text is set.
            if (coverageView == null) {
                return
            }
            coverageView.visibility = if (total == 0 || covered == total) View.GONE else View.VISIBLE
            if (total != 0 && covered != total) {
                coverageView.text = if (noneCovered) {
                    coverageView.context.getString(R.string.profit_coverage_none)
                } else {
                    coverageView.context.getString(R.string.profit_coverage_partial, covered, total)
                }
            }
        }

        /** Returns [TopicsResponse] from [GetTopicsResponse] */
        @JvmStatic
        fun toTopicsResult(response: GetTopicsResponse): TopicsResponse {
            // Copies topics and encrypted topics into the library's own item types, in response
            // order and field by field.
            val topics = ArrayList<TopicItem>()
            for (topic in response.topics) {
                topics.add(TopicItem(topic.taxonomyVersion, topic.modelVersion, topic.topicId))
            }
            val encryptedTopics = ArrayList<EncryptedTopicItem>()
            for (encryptedTopic in response.encryptedTopics) {
                encryptedTopics.add(
                    EncryptedTopicItem(
                        encryptedTopic.keyIdentifier,
                        encryptedTopic.encryptedTopic,
                        encryptedTopic.encapsulatedKey,
                    )
                )
            }
            return TopicsResponse(topics, encryptedTopics)
        }

        /** Deletes everything below [directory], rethrowing the first failure once all were tried. */
        @JvmStatic
        @Throws(IOException::class)
        fun deleteContents(fileTree: FileTree, directory: FileNode) {
            // A FileNotFoundException from listing means the directory is absent, and the method
            // returns quietly.
            val children = try {
                fileTree.list(directory)
            } catch (e: FileNotFoundException) {
                return
            }
            var failure: IOException? = null
            for (child in children) {
                try {
                    // Works depth first, so each child directory is already emptied when its own
                    // delete runs.
                    if (fileTree.metadata(child).isDirectory) {
                        deleteContents(fileTree, child)
                    }
                    fileTree.delete(child)
                } catch (e: IOException) {
                    if (failure == null) {
                        failure = e
                    }
                }
            }
            // The directory passed in is never deleted itself, only what is below it.
            if (failure != null) {
                throw failure
            }
        }

        /**
         * Restores an object from bytes through creator and casts it to SafeParcel. A creator that
         * produces another type throws ClassCastException.
         */
        @JvmStatic
        fun fromBytes(bytes: ByteArray, creator: Parcelable.Creator<*>): SafeParcel {
            Preconditions.checkNotNull(creator)
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data. Rewinding to 0 lets
            // createFromParcel read from the start.
            parcel.setDataPosition(0)
            val result = creator.createFromParcel(parcel) as SafeParcel
            // recycle hands the Parcel back to the platform pool once the object has been read
            // from it.
            parcel.recycle()
            return result
        }

        @JvmStatic
        fun touchSuspendedMarker() {
            @Suppress("UNUSED_VARIABLE")
            val marker = COROUTINE_SUSPENDED
        }

        @JvmStatic
        fun capturedClass(descriptor: Descriptor): KClass<*>? {
            if (descriptor is ContextDescriptor) {
                return null
            }
            if (descriptor is NullableDescriptor) {
                return capturedClass(descriptor.original)
            }
            return null
        }

        /**
         * The cast throws ClassCastException for a KClass that does not implement
         * ClassBasedDeclarationContainer. For Int::class the result is the primitive int class.
         */
        @JvmStatic
        fun javaClassOf(kClass: KClass<*>): Class<*> {
            return (kClass as ClassBasedDeclarationContainer).jClass
        }

        /** Like [javaClassOf], but maps primitive classes to their boxed counterparts. */
        @JvmStatic
        fun javaObjectClassOf(kClass: KClass<*>): Class<*> {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            // For Int::class this gives Integer instead of int. Classes that are not primitive
            // pass through, and the names below cover all nine primitive types, void included.
            if (jClass.isPrimitive) {
                when (jClass.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return jClass
        }

        /**
         * Builds a throwaway EGL setup just to ask for GL_MAX_TEXTURE_SIZE, because glGetIntegerv
         * only answers while a context is current. Returns 0 when no matching config exists.
         */
        @JvmStatic
        fun queryGlMaxTextureSize(): Int {
            // Create a minimal EGL context to query GL_MAX_TEXTURE_SIZE.
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            // eglInitialize writes the major version into slot 0 and the minor version into slot 1
            // of the same array.
            val version = IntArray(2)
            EGL14.eglInitialize(display, version, 0, version, 1)

            // Asks for an RGB, ES 2 renderable, pbuffer-capable config on the main level. One
            // match is enough.
            val configAttribs = intArrayOf(
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0)

            if (numConfigs[0] == 0) {
                return 0
            }

            val config = configs[0]
            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
            )
            // The 64 by 64 pbuffer exists only so a context can be made current, and nothing is
            // drawn to it.
            val surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0)

            val contextAttribs = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
            )
            val context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0)

            // This has to run before glGetIntegerv. Without a current context the query has
            // nothing to answer from, and maxSize is not filled.
            EGL14.eglMakeCurrent(display, surface, surface, context)

            val maxSize = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0)

            // Clean up EGL resources.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            // The context and surface are unbound first, so destroying them takes effect at once
            // instead of waiting until they stop being current. Terminating then releases the
            // display.
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglTerminate(display)

            // maxSize[0] stays 0 if the query fails.
            return maxSize[0]
        }

        /**
         * Each listed code maps to its name. Unlisted codes such as 1, 9 or 11 produce "unknown
         * status code: " followed by the number.
         */
        @JvmStatic
        fun statusCodeString(statusCode: Int): String {
            return when (statusCode) {
                -1 -> "SUCCESS_CACHE"
                0 -> "SUCCESS"
                2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
                3 -> "SERVICE_DISABLED"
                4 -> "SIGN_IN_REQUIRED"
                5 -> "INVALID_ACCOUNT"
                6 -> "RESOLUTION_REQUIRED"
                7 -> "NETWORK_ERROR"
                8 -> "INTERNAL_ERROR"
                10 -> "DEVELOPER_ERROR"
                13 -> "ERROR"
                14 -> "INTERRUPTED"
                15 -> "TIMEOUT"
                16 -> "CANCELED"
                17 -> "API_NOT_CONNECTED"
                18 -> "DEAD_CLIENT"
                19 -> "REMOTE_EXCEPTION"
                20 -> "CONNECTION_SUSPENDED_DURING_CALL"
                21 -> "RECONNECTION_TIMED_OUT_DURING_UPDATE"
                22 -> "RECONNECTION_TIMED_OUT"
                else -> "unknown status code: $statusCode"
            }
        }

        /**
         * Logs only when e is not an InvocationTargetException. Otherwise it rethrows the cause
         * thrown by the reflected method: directly if that cause is a RuntimeException, wrapped
         * otherwise.
         */
        @JvmStatic
        fun logReflectionFailure(method: String, e: Exception) {
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                // A checked cause, or a null one, is wrapped in a RuntimeException.
                throw RuntimeException(cause)
            }
            Log.v("Trace", "Unable to call $method via reflection", e)
        }

        /**
         * Returns the continuation wrapped by its context's ContinuationInterceptor, or the
         * continuation itself when the context has no interceptor.
         */
        @JvmStatic
        fun <T> interceptedOf(continuation: Continuation<T>): Continuation<T> {
            return continuation.intercepted()
        }
    }
}
