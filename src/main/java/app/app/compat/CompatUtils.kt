/*
 * Collects shared helpers in a companion object, plus an abstract base whose subclasses supply
 * view, margin and typeface behavior for their platform. writeEntry, serializeData and
 * readTypedValue share one binary layout: a type code, then the value, then the key. Type codes 0
 * to 14 must stay the same on the writing and reading sides. (Remote product maps are read by
 * RemoteProductParser.) Account records go through
 * normalizeAccess, then evaluateAccess turns them into an AccessState with a user message. The
 * only shared mutable state is nativeCallEnabled, which setSuppressLayoutCompat turns off after
 * the first missing-method failure.
 */
package app.compat

import ads.RemoteFactory
import ads.RemoteLoadException
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.o0_2
import androidx.work.impl.WorkDatabase
import builders.DatabaseBuilders
import callbacks.BlockingSend
import callbacks.OpenHelperFactory
import channels.MessageChannel
import channels.SendFailure
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.gms.internal.mlkit_vision_barcode.zzwp
import com.google.android.gms.internal.mlkit_vision_barcode.zzxa
import com.google.firebase.Timestamp
import contexts.ContextOps
import database.DatabaseBuilder
import edgetoedge.BarStyle
import errors.CheckException
import fileutil.TempFiles
import fontmatch.FontMatcher
import fontresources.FontFamilyEntry
import fonts.FontEntry
import formatting.VariantPartFormatter
import futures.ObservableFuture
import locales.LocaleListHolder
import locales.PlatformLocales
import messages.MessageTemplates
import model.AccessState
import model.AccessStatus
import model.AccountAccess
import model.LineItem
import model.PlanTier
import modules.RemoteModule
import ordering.ItemComparator
import preferences.EditTransform
import printing.PrinterStatus
import scanning.BarcodeScannerClient
import scanning.ScanDetector
import scanning.ScannerModules
import scanning.ScannerRegistry
import scanoptions.ScanOptions
import storage.DataUpdater
import storage.PreferenceStore
import tasks.WorkTaskRunner
import tooltip.TooltipApi26
import tooltip.TooltipHandler
import tracking.StateTrackers
import transitions.LayoutSuppression
import vision.ComponentRegistry
import work.WorkConfig
import work.WorkData
import work.WorkDataLog
import work.WorkLogger
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Date
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

public abstract class CompatUtils {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(flags: Int)

    companion object{
        // Type code that writeEntry writes for a null value and that readTypedValue maps back to
        // null.
        public const val typeNull: Int = 0
        // Shared by every caller: setSuppressLayoutCompat clears it the first time the call fails
        // with NoSuchMethodError below API 29, and every later call then skips the attempt.
        @JvmField
        public var nativeCallEnabled: Boolean = true

        // Orders doubles totally. Ordinary values are settled by <, > and ==, so -0.0 and 0.0
        // compare equal. When a NaN is involved, NaN sorts before every number and two NaNs
        // compare as 0. Example: (NaN, 1.0) returns -1 and (1.0, NaN) returns 1.
        @JvmStatic
        fun compareDoubles(first: Double, second: Double): Int {
            if (first < second) {
                return -1
            }
            if (first > second) {
                return 1
            }
            if (first == second) {
                return 0
            }
            // Reached only when at least one operand is NaN, since every pair of numbers is
            // settled above.
            if (!second.isNaN()) {
                return -1
            }
            if (!first.isNaN()) {
                return 1
            }
            return 0
        }

        // Reads one value whose type code the caller has already read, in the layout writeEntry
        // produces; the entry's key follows the value and is left for the caller to read. Arrays
        // are a length int followed by that many elements and come back as boxed object arrays.
        // Example: code 10 with length 2 reads two ints into an Array<Int?>. An unknown code
        // throws IllegalStateException.
        @JvmStatic
        fun readTypedValue(stream: DataInputStream, type: Byte): Serializable? {
            when (type.toInt()) {
                0 -> return null
                1 -> return stream.readBoolean()
                2 -> return stream.readByte()
                3 -> return stream.readInt()
                4 -> return stream.readLong()
                5 -> return stream.readFloat()
                6 -> return stream.readDouble()
                7 -> return stream.readUTF()
                8 -> {
                    // A length of zero gives an empty array; a negative length makes arrayOfNulls
                    // throw.
                    val booleanLength = stream.readInt()
                    val booleanArray = arrayOfNulls<Boolean>(booleanLength)
                    for (i in 0 until booleanLength) {
                        booleanArray[i] = stream.readBoolean()
                    }
                    return booleanArray as Serializable
                }
                9 -> {
                    val byteLength = stream.readInt()
                    val byteArray = arrayOfNulls<Byte>(byteLength)
                    for (i in 0 until byteLength) {
                        byteArray[i] = stream.readByte()
                    }
                    return byteArray as Serializable
                }
                10 -> {
                    val intLength = stream.readInt()
                    val intArray = arrayOfNulls<Int>(intLength)
                    for (i in 0 until intLength) {
                        intArray[i] = stream.readInt()
                    }
                    return intArray as Serializable
                }
                11 -> {
                    val longLength = stream.readInt()
                    val longArray = arrayOfNulls<Long>(longLength)
                    for (i in 0 until longLength) {
                        longArray[i] = stream.readLong()
                    }
                    return longArray as Serializable
                }
                12 -> {
                    val floatLength = stream.readInt()
                    val floatArray = arrayOfNulls<Float>(floatLength)
                    for (i in 0 until floatLength) {
                        floatArray[i] = stream.readFloat()
                    }
                    return floatArray as Serializable
                }
                13 -> {
                    val doubleLength = stream.readInt()
                    val doubleArray = arrayOfNulls<Double>(doubleLength)
                    for (i in 0 until doubleLength) {
                        doubleArray[i] = stream.readDouble()
                    }
                    return doubleArray as Serializable
                }
                14 -> {
                    val stringLength = stream.readInt()
                    val stringArray = arrayOfNulls<String>(stringLength)
                    for (i in 0 until stringLength) {
                        val str = stream.readUTF()
                        // The sentinel marks a null entry
                        stringArray[i] = if (str == "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d") null else str
                    }
                    return stringArray as Serializable
                }
                else -> throw IllegalStateException("Unsupported type $type")
            }
        }

        // Builds a scanner client from shared registry state. The detector is fetched from the
        // registry using the options as the key, and the executor comes from the registry's
        // provider. The library label depends only on whether the scanner modules are bundled.
        @JvmStatic
        public fun createBarcodeScanner(options: ScanOptions): BarcodeScannerClient {
            val registry = ComponentRegistry.getInstance().get(ScannerRegistry::class.java) as ScannerRegistry
            val detector = registry.detectors.get(options) as ScanDetector
            val executor = registry.executorSource.provider.get() as Executor
            val library: zzwp = zzxa.zzb(
                if (ScannerModules.isBundled()) {
                    "barcode-scanning"
                } else {
                    "play-services-mlkit-barcode-scanning"
                }
            )
            return BarcodeScannerClient(options, detector, executor, library)
        }

        // Wraps the configuration's locale list; Configuration.locales needs API 24 or later.
        @JvmStatic
        fun getLocales(configuration: Configuration): LocaleListHolder {
            val locales = configuration.locales
            return LocaleListHolder(PlatformLocales(locales))
        }

        // Equal when everything but the update time matches
        @JvmStatic
        fun isSameAccess(account: AccountAccess, other: AccountAccess?): Boolean {
            // Both sides are copied with updatedAt zeroed, so two records that differ only in that
            // timestamp compare equal. A null other is always different. Example: same uid, status
            // and plan with updatedAt 10 and 20 gives true.
            return other != null && account.copy(updatedAt = 0L).equals(other.copy(updatedAt = 0L))
        }

        // Prints a double with no exponent and no trailing zeros. BigDecimal.valueOf uses the
        // double's shortest string, so 100.0 becomes 100.0, strips to 1E+2 and prints as "100";
        // 1.50 prints "1.5". Zero of either sign is rebuilt with scale 0, so it prints "0"
        // whatever stripTrailingZeros does with a zero.
        @JvmStatic
        fun formatPlain(value: Double): String {
            val decimal = BigDecimal.valueOf(value)
            return (if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros())
                .toPlainString()
        }

        // Builds a key of the form id|code|variant. The code is primaryCode unless that is null or
        // blank, then fallbackCode, then the empty string. The variant is variantKey if non-blank;
        // otherwise it is the variant parts sorted with ItemComparator(9) and joined with commas,
        // so the same parts in any order give the same key. Example: id "p1", primaryCode " ",
        // fallbackCode "S9", no variantKey and no parts gives "p1|S9|".
        @JvmStatic
        fun itemKey(item: LineItem): String {
            var code: String? = item.primaryCode
            if (code != null && code.isBlank()) {
                code = null
            }
            if (code == null) {
                code = item.fallbackCode ?: ""
            }
            val variantKey = item.variantKey
            val variant: String =
                if (variantKey != null && !variantKey.isBlank()) {
                    variantKey
                } else {
                    item.variantParts.sortedWith(ItemComparator(9))
                        .joinToString(",", transform = VariantPartFormatter(4))
                }
            return item.id + "|" + code + "|" + variant
        }

        // Converts stored time values to epoch milliseconds. Numbers are truncated with toLong,
        // and Timestamp and Date give their millisecond time. Strings are trimmed and parsed, so "
        // 1700 " gives 1700 while "12.5" or "abc" give null. Any other type, including null, gives
        // null.
        @JvmStatic
        fun toMillis(value: Any?): Long? {
            if (value is Number) {
                return value.toLong()
            }
            if (value is Timestamp) {
                return value.toDate().time
            }
            if (value is Date) {
                return value.time
            }
            if (value is String) {
                return value.trim().toLongOrNull()
            }
            return null
        }


        // Reads the first row's single column as a long. No row, a SQL NULL, a null cursor (the !!
        // throws inside the try) or any query failure all give defaultValue, and failures are
        // logged under the tag "DocumentFile". The finally block closes the cursor on every path,
        // including the early returns.
        @JvmStatic
        fun queryLongColumn(
            context: Context,
            uri: Uri,
            columnName: String,
            defaultValue: Long
        ): Long {
            val resolver = context.getContentResolver()
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(uri, arrayOf<String>(columnName), null, null, null)
                if (!cursor!!.moveToFirst() || cursor.isNull(0)) {
                    return defaultValue
                }
                return cursor.getLong(0)
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
                return defaultValue
            } finally {
                closeQuietly(cursor)
            }
        }

        // Same flow as queryLongColumn, but null is the result for no row, a NULL column or any
        // failure.
        @JvmStatic
        fun queryStringColumn(
            context: Context,
            uri: Uri,
            columnName: String
        ): String? {
            val resolver = context.getContentResolver()
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(uri, arrayOf<String>(columnName), null, null, null)
                if (!cursor!!.moveToFirst() || cursor.isNull(0)) {
                    return null
                }
                return cursor.getString(0)
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
                return null
            } finally {
                closeQuietly(cursor)
            }
        }

        // Resolves a theme attribute with resolveRefs set to true, following references. It
        // returns null when the theme has no value for the attribute; resolveBoolean and
        // resolveOrThrow depend on that null.
        @JvmStatic
        fun resolveAttribute(context: Context, attributeResId: Int): TypedValue? {
            val value = TypedValue()
            if (context.theme.resolveAttribute(attributeResId, value, true)) {
                return value
            }
            return null
        }


        // Yields the attribute's boolean only when it resolves to TYPE_INT_BOOLEAN, where any
        // nonzero data means true. A missing attribute, or one of another type such as an integer,
        // gives defaultValue.
        @JvmStatic
        fun resolveBoolean(context: Context, attributeResId: Int, defaultValue: Boolean): Boolean {
            val value = resolveAttribute(context, attributeResId)
            if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
                return value.data != 0
            }
            return defaultValue
        }

        // Fills in missing start and end times before an account record is kept, and stamps
        // updatedAt with the current time. previous supplies a start time when the new record has
        // none.
        @JvmStatic
        fun normalizeAccess(account: AccountAccess, previous: AccountAccess?): AccountAccess {
            var accessEndsAt: Long? = account.accessEndsAt
            val status = account.status
            var accessStartedAt: Long = account.accessStartedAt
            // A start of zero or less counts as missing. For a trial with an end date, the start
            // is inferred 14 days back: an end of 1209600005 gives a start of 5, and an end
            // earlier than 14 days after the epoch clamps the start to 0. An active trial without
            // an end keeps the previous positive start or uses now; other statuses take the
            // previous start or 0.
            if (accessStartedAt <= 0L) {
                if ((status == AccessStatus.TRIAL_ACTIVE || status == AccessStatus.TRIAL_EXPIRED) && accessEndsAt != null) {
                    // Trial length is 14 days
                    accessStartedAt = accessEndsAt - 1209600000L
                    if (accessStartedAt < 0L) {
                        accessStartedAt = 0L
                    }
                } else if (status == AccessStatus.TRIAL_ACTIVE) {
                    accessStartedAt = previous?.accessStartedAt?.takeIf { it > 0L } ?: System.currentTimeMillis()
                } else {
                    accessStartedAt = previous?.accessStartedAt ?: 0L
                }
            }
            // Only an active trial gets a derived end, its start plus 14 days; other statuses keep
            // a null end. billingEndsAt then defaults to the resulting end when the record has
            // none.
            if (accessEndsAt == null) {
                accessEndsAt = if (status == AccessStatus.TRIAL_ACTIVE) 1209600000L + accessStartedAt else null
            }
            return account.copy(
                accessStartedAt = accessStartedAt,
                accessEndsAt = accessEndsAt,
                billingEndsAt = account.billingEndsAt ?: accessEndsAt,
                updatedAt = System.currentTimeMillis()
            )
        }

        // Same lookup as resolveAttribute, but a missing attribute is an error. The message names
        // the component and the attribute's resource name; getResourceName itself throws
        // Resources.NotFoundException for an unknown id.
        @JvmStatic
        fun resolveOrThrow(context: Context, componentName: String, attributeResId: Int): TypedValue {
            val value = resolveAttribute(context, attributeResId)
            if (value == null) {
                throw IllegalArgumentException(
                    String.format(
                        "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                        componentName, context.resources.getResourceName(attributeResId)
                    )
                )
            }
            return value
        }

        // Runs the update with the migrations and an initially empty list of clean-up actions
        // handed along with them, then runs every collected clean-up after the update returns. All
        // clean-ups run even when earlier ones fail; the first failure is rethrown with later ones
        // attached as suppressed. If update itself throws, no clean-up runs here.
        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, updater: DataUpdater) {
            val cleanUps = ArrayList<suspend () -> Unit>()
            updater.update(o0_2(migrations, cleanUps, null, 1))
            var cleanUpFailure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (exception: Throwable) {
                    val failure = cleanUpFailure
                    if (failure == null) {
                        cleanUpFailure = exception
                    } else {
                        failure.addSuppressed(exception)
                    }
                }
            }
            cleanUpFailure?.let { throw it }
        }

        // Maps a status by ordinal, so the order of the PrinterStatus constants decides each
        // message. An ordinal above 7 throws CheckException.
        @JvmStatic
        fun printerStatusMessage(status: PrinterStatus): String {
            return when (status.ordinal) {
                0 -> "Printer ready."
                1 -> "Printer is out of paper."
                2 -> "Printer paper is jammed."
                3 -> "Printer cover is open."
                4 -> "Printer is overheated."
                5 -> "Printer battery is too low. Charge it before printing labels."
                6 -> "Select and test a printer in Settings before printing labels."
                7 -> "Printer is not ready. Check Settings and try a test print."
                else -> throw CheckException(0)
            }
        }


        // Returns a future's value, suspending only if the future is not done yet. For a finished
        // future, an ExecutionException is unwrapped so the caller sees the original cause.
        // Otherwise a listener is attached and a cancellation handler built from the same future
        // is registered with the continuation.
        @JvmStatic
        suspend fun awaitFuture(future: ObservableFuture): Any? {
            try {
                if (future.isDone) {
                    return androidx.concurrent.futures.AbstractResolvableFuture.getUninterruptibly(future)
                }
            } catch (e: ExecutionException) {
                throw e.cause!!
            }
            return suspendCancellableCoroutine<Any?> { continuation ->
                future.addListener(
                    androidx.concurrent.futures.r(future, continuation, 0),
                    androidx.concurrent.futures.DirectExecutor.INSTANCE
                )
                continuation.invokeOnCancellation { future.cancel(false) }
            }
        }

        // From API 26 the platform tooltip is used. Below that, a pending tooltip for this view is
        // dropped first. Empty text then removes the tooltip: an active one anchored to the view
        // is hidden, and the long-click and hover listeners are cleared. Non-empty text constructs
        // a TooltipHandler for the view, and the instance is not kept here.
        @JvmStatic
        fun setTooltipText(view: View, text: CharSequence?) {
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipApi26.setTooltipText(view, text)
                return
            }
            val pending = TooltipHandler.pending
            if (pending != null && pending.anchor === view) {
                TooltipHandler.setPending(null)
            }
            if (TextUtils.isEmpty(text)) {
                val active = TooltipHandler.active
                if (active != null && active.anchor === view) {
                    active.hide()
                }
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
                return
            }
            TooltipHandler(view, text)
        }





        // Bounds are checked before ordering, so (2, 5, 4) throws IndexOutOfBoundsException while
        // (3, 2, 4) throws IllegalArgumentException. startIndex equal to endIndex is allowed and
        // means an empty range.
        @JvmStatic
        fun checkStartEndIndex(startIndex: Int, endIndex: Int, size: Int) {
            if (startIndex < 0 || endIndex > size) {
                throw IndexOutOfBoundsException(
                    "startIndex: " + startIndex + ", endIndex: " + endIndex + ", size: " + size
                )
            }

            if (startIndex > endIndex) {
                throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
            }
        }

        // From API 29 the call is made directly. Below that it is attempted only while
        // nativeCallEnabled is true; the first NoSuchMethodError clears the flag, so every later
        // call becomes a no-op instead of failing again.
        @JvmStatic
        fun setSuppressLayoutCompat(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                LayoutSuppression.suppress(group, suppress)
            } else if (nativeCallEnabled) {
                try {
                    LayoutSuppression.suppress(group, suppress)
                } catch (e: NoSuchMethodError) {
                    nativeCallEnabled = false
                }
            }
        }

        // Same two checks and order as checkStartEndIndex, with from/to wording in the messages.
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException(
                    "fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size
                )
            }

            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Writes a header (a marker short and version 1), the entry count, and then each entry
        // through writeEntry, and returns the bytes. Output over 10240 bytes throws
        // IllegalStateException from check, which the IOException handler does not catch. An
        // IOException is logged and yields an empty array. use closes the stream on both paths.
        @JvmStatic
        public fun serializeData(data: WorkData): ByteArray {
            val values = data.values
            try {
                val outStream = ByteArrayOutputStream()
                DataOutputStream(outStream).use { out ->
                    // Format marker and version
                    out.writeShort(-21521)
                    out.writeShort(1)
                    out.writeInt(values.size)
                    for ((key, value) in values.entries) {
                        writeEntry(out, key, value)
                    }
                    out.flush()
                    check(out.size() <= 10240) { "Data cannot occupy more than 10240 bytes when serialized" }
                    return outStream.toByteArray()
                }
            } catch (exception: IOException) {
                WorkLogger.get().error(WorkDataLog.TAG, "Error in Data#toByteArray: ", exception)
            }
            return ByteArray(0)
        }

        // Returns 0 when the permission is granted and its app op, if it has one, allows it.
        // Returns -1 when the permission itself is denied or no package can be found for the uid.
        // Returns -2 when the permission is granted but the app op mode is not MODE_ALLOWED. A
        // permission with no app op returns 0 right after the grant check.
        @JvmStatic
        fun checkSelfPermissionOp(context: Context, permission: String): Int {
            val p: Int = android.os.Process.myPid()
            val u: Int = android.os.Process.myUid()
            var packageName: String? = context.packageName
            val status: Int = context.checkPermission(permission, p, u)
            if (status == PackageManager.PERMISSION_DENIED) return -1
            val op: String? = AppOpsManager.permissionToOp(permission)
            if (op == null) return 0
            // The package name falls back to the first package registered for this uid.
            if (packageName == null) {
                val packagesForUid: Array<String>? = context.packageManager.getPackagesForUid(u)
                if (packagesForUid == null || (packagesForUid.isEmpty())) return -1
                packageName = packagesForUid[0]
            }
            val modeForUid: Int =
                if (android.os.Process.myUid() == u && Objects.equals(
                        context.packageName, packageName
                    )
                ) {
                    // On Q and later the op is checked without being noted: first for the calling
                    // uid, and, if that allows it, for this uid under the context's op package
                    // name. A missing AppOpsManager counts as MODE_IGNORED. Earlier versions note
                    // the op as a proxy operation instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val appOps: AppOpsManager? =
                            context.getSystemService(AppOpsManager::class.java)
                        val callingUid: Int = Binder.getCallingUid()
                        val callingHardMode: Int =
                            if (appOps == null) AppOpsManager.MODE_IGNORED else appOps.checkOpNoThrow(
                                op, callingUid, packageName
                            )
                        if (callingHardMode == AppOpsManager.MODE_ALLOWED) {
                            val attribution: String? = ContextOps.opPackageName(context)
                            if (appOps == null) AppOpsManager.MODE_IGNORED else appOps.checkOpNoThrow(
                                op, u, attribution
                            )
                        } else callingHardMode
                    } else {
                        val appOps: AppOpsManager =
                            context.getSystemService(AppOpsManager::class.java)
                        appOps.noteProxyOpNoThrow(op, packageName)
                    }
                } else {
                    val appOps: AppOpsManager = context.getSystemService(AppOpsManager::class.java)
                    appOps.noteProxyOpNoThrow(op, packageName)
                }
            return if (modeForUid != AppOpsManager.MODE_ALLOWED) -2 else 0
        }

        // Writes one entry as a type code byte, then the value, then the key with writeUTF. A
        // reader therefore reads the code, calls readTypedValue, and then reads the key. Example:
        // key "n" with Int 5 writes byte 3, int 5, then "n". Unsupported types throw
        // IllegalArgumentException.
        @JvmStatic
        fun writeEntry(stream: DataOutputStream, s: String, value: Any?) {
            when (value) {
                null -> {
                    stream.writeByte(0)
                }
                is Boolean -> {
                    stream.writeByte(1)
                    stream.writeBoolean(value)
                }
                is Byte -> {
                    stream.writeByte(2)
                    stream.writeByte(value.toInt())
                }
                is Int -> {
                    stream.writeByte(3)
                    stream.writeInt(value)
                }
                is Long -> {
                    stream.writeByte(4)
                    stream.writeLong(value)
                }
                is Float -> {
                    stream.writeByte(5)
                    stream.writeFloat(value)
                }
                is Double -> {
                    stream.writeByte(6)
                    stream.writeDouble(value)
                }
                is String -> {
                    stream.writeByte(7)
                    stream.writeUTF(value)
                }
                is Array<*> -> {
                    // The code is chosen by comparing the array's class with each boxed array
                    // class in turn; any other array class throws.
                    val arrayClass = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(value.javaClass)
                    val arrayType: Int =
                        when (arrayClass) {
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Boolean>::class.java) -> 8
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Byte>::class.java) -> 9
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Int>::class.java) -> 10
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Long>::class.java) -> 11
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Float>::class.java) -> 12
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<Double>::class.java) -> 13
                            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Array<String>::class.java) -> 14
                            else ->
                                throw IllegalArgumentException(
                                    "Unsupported value type " + kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(value.javaClass).b()
                                )
                        }
                    stream.writeByte(arrayType)
                    // The length comes before the elements, as readTypedValue expects. Null
                    // elements of the boolean and numeric arrays are written as false or zero, so
                    // they read back as values, not nulls.
                    stream.writeInt(value.size)
                    for (o in value)
                        when (arrayType) {
                            8 -> stream.writeBoolean((o as? Boolean) ?: false)
                            9 -> stream.writeByte((o as? Byte)?.toInt() ?: 0)
                            10 -> stream.writeInt((o as? Int) ?: 0)
                            11 -> stream.writeLong((o as? Long) ?: 0L)
                            12 -> stream.writeFloat((o as? Float) ?: 0.0f)
                            13 -> stream.writeDouble((o as? Double) ?: 0.0)
                            // Null strings are written as the sentinel
                            14 -> stream.writeUTF((o as? String) ?: "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d")
                        }
                }
                else -> throw IllegalArgumentException(
                    "Unsupported value type " + kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(value.javaClass).c()
                )
            }
            // The key goes last, after the value.
            stream.writeUTF(s)
        }

        // Closes a resource after a block. With no earlier failure, a close exception propagates;
        // otherwise it is attached to cause as suppressed, so the original failure stays primary.
        // A null closeable does nothing.
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        // Tries a non-suspending offer first and returns if the result is anything other than
        // SendFailure. Otherwise it blocks the calling thread in runBlocking while BlockingSend
        // handles the channel and element.
        @JvmStatic
        fun sendBlocking(channel: MessageChannel, element: Any?) {
            val result = channel.offer(element)
            if (result !is SendFailure) {
                return
            }
            runBlocking(EmptyCoroutineContext, BlockingSend(4, null, channel, element))
        }

        // Closes the cursor, swallowing checked exceptions while letting RuntimeExceptions
        // propagate; null does nothing. queryLongColumn and queryStringColumn call it from their
        // finally blocks.
        @JvmStatic
        fun closeQuietly(closeable: Cursor?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (rethrown: RuntimeException) {
                    throw rethrown
                } catch (ignored: Exception) {
                }
            }
        }

        // Throws CheckException with the template filled from arg when expression is false. The
        // message is built only on failure.
        @JvmStatic
        public fun checkArgument(arg: Any?, errorMessageTemplate: String, expression: Boolean) {
            if (!expression) {
                throw CheckException(
                    MessageTemplates.fill(errorMessageTemplate, arg)
                )
            }
        }

        // Loads the module, instantiates the named class from it and passes the result to the
        // factory. Any exception along the way, including the RemoteLoadException from
        // loadAdsDynamiteModule, is wrapped in a new RemoteLoadException.
        @JvmStatic
        fun loadAndInvokeRemote(
            context: Context,
            str: String,
            j1: RemoteFactory
        ): Any? {
            try {
                return j1.create(loadAdsDynamiteModule(context).instantiate(str))
            } catch (e: Exception) {
                throw RemoteLoadException(e)
            }
        }

        // Loads the named remote module with the default policy and turns any failure into
        // RemoteLoadException.
        @JvmStatic
        fun loadAdsDynamiteModule(context: Context): RemoteModule {
            return try {
                RemoteModule.load(
                    context,
                    RemoteModule.DEFAULT_POLICY,
                    "com.google.android.gms.ads.dynamite"
                )
            } catch (e2: Exception) {
                throw RemoteLoadException(e2)
            }
        }

        // Assembles a work manager from a task runner over the configured executor, a database,
        // state trackers, a processor and schedulers. All of them share the application context,
        // the task runner and the database. The query executor, prune callback, migrations and
        // flags are all set on the builder before build() is called.
        @JvmStatic
        fun createWorkManager(context: Context, config: WorkConfig): WorkManagerInstance {
            val executor = config.executor
            val taskRunner = WorkTaskRunner(executor)
            val applicationContext = context.applicationContext
            val serialExecutor = taskRunner.serialExecutor
            val clock = config.clock
            val useTestConfiguration = context.resources.getBoolean(R.bool.workmanager_test_configuration)
            val builder: DatabaseBuilder
            // The test resource flag selects a builder with a null name and main-thread access
            // allowed. Otherwise a persistent database file named by the string below is used,
            // with OpenHelperFactory(applicationContext, 19).
            if (useTestConfiguration) {
                builder = DatabaseBuilder(applicationContext, WorkDatabase::class.java, null)
                builder.allowMainThread = true
            } else {
                builder = DatabaseBuilders.persistent(applicationContext, WorkDatabase::class.java, "androidx.work.workdb")
                builder.openHelperFactory = OpenHelperFactory(applicationContext, 19)
            }
            builder.queryExecutor = serialExecutor
            builder.callbacks.add(PruneCallback(clock))
            // Migrations are added in version order. Several steps use ReschedulingMigration with
            // the application context, one of them with no explicit versions.
            builder.addMigration(WorkMigrations.V1_TO_V2)
            builder.addMigration(ReschedulingMigration(applicationContext, 2, 3))
            builder.addMigration(WorkMigrations.V3_TO_V4)
            builder.addMigration(WorkMigrations.V4_TO_V5)
            builder.addMigration(ReschedulingMigration(applicationContext, 5, 6))
            builder.addMigration(WorkMigrations.V6_TO_V7)
            builder.addMigration(WorkMigrations.V7_TO_V8)
            builder.addMigration(WorkMigrations.V8_TO_V9)
            builder.addMigration(ReschedulingMigration(applicationContext))
            builder.addMigration(ReschedulingMigration(applicationContext, 10, 11))
            builder.addMigration(WorkMigrations.V11_TO_V12)
            builder.addMigration(WorkMigrations.V12_TO_V13)
            builder.addMigration(WorkMigrations.AFTER_V13_FIRST)
            builder.addMigration(WorkMigrations.AFTER_V13_SECOND)
            builder.addMigration(ReschedulingMigration(applicationContext, 21, 22))
            builder.requireMigration = false
            builder.fallbackOnDowngrade = true
            val database = builder.build() as WorkDatabase
            val trackers = StateTrackers(context.applicationContext, taskRunner)
            val processor = WorkProcessor(context.applicationContext, config, taskRunner, database)
            val schedulers = SchedulerFactory.DEFAULT.create(context, config, taskRunner, database, trackers, processor) as List<*>
            return WorkManagerInstance(context.applicationContext, config, taskRunner, database, schedulers, processor, trackers)
        }


        // Wraps transform in EditTransform and returns whatever the store's update returns.
        @JvmStatic
        suspend fun editStore(store: PreferenceStore, transform: suspend (Any?) -> Unit): Any? {
            return store.update(EditTransform(transform, null, 1))
        }

    }

    /**
     * Subclasses implement the abstract members below. Among the instance members, only
     * findBestFont, createFromInputStream, createFromResources and createFromFontInfo have real
     * bodies here, and setFeatureEnabled and applyWindowFlags do nothing by default.
     */
    abstract fun getMarginStart(p0: ViewGroup.MarginLayoutParams): Int

    abstract val compatVersion: Int
    abstract fun applyInputFilters(p0: Array<InputFilter>): Array<InputFilter>

    abstract val minSdkFlag: Int
    abstract val defaultFlags: Int
    abstract val themeFlags: Int
    abstract fun setLegacyMode(legacyMode: Boolean)
    abstract fun setScaleSupport(scaleSupport: Boolean)

    abstract fun isCompatEnabled(): Boolean

    abstract fun isLegacyMode(): Boolean

    abstract fun getLayoutMode(): Int

    abstract fun isViewVisibleAtScale(v: View, s: Float) : Boolean
    abstract fun getScaleForSize(maxSize: Int): Float
    abstract fun isPointInRange(p: Float): Boolean
    abstract fun isPointBetween(p: Float, s: Float): Boolean

    abstract fun applyEdgeToEdge(
        windowHeight: BarStyle,
        systemBarHeight: BarStyle,
        window: Window,
        contentView: View,
        useStatusBar: Boolean,
        useNavBar: Boolean
    )

    abstract fun applyTransformation(transform: TransformationMethod?): TransformationMethod

    public open fun setFeatureEnabled(enabled: Boolean) {

    }

    public open fun applyWindowFlags(window: Window): Unit {

    }

    abstract fun setMargins(
        p: ViewGroup.MarginLayoutParams,
        marginLeft: Int,
        marginRight: Int
    )

    abstract fun setMarginStart(
        p: ViewGroup.MarginLayoutParams,
        marginStart: Int
    )

    abstract fun getMarginEnd(p: ViewGroup.MarginLayoutParams): Int

    /**
     * Picks the entry closest to the requested style: weight 700 if BOLD is set, else 400, and
     * italic if ITALIC is set. The score is twice the weight distance plus 1 for an italic
     * mismatch; the lowest score wins, and the first entry wins ties. Example: BOLD|ITALIC against
     * a 700 upright face (score 1) and a 600 italic face (score 200) picks the upright face. An
     * empty array gives null.
     */
    public open fun findBestFont(families: Array<FontEntry>, style: Int): FontEntry? {
        FontMatcher(0)
        val targetWeight: Int = if ((style and Typeface.BOLD) == 0) 400 else 700
        val isTargetItalic: Boolean = (style and Typeface.ITALIC) != 0
        var matchedFont: FontEntry? = null
        var bestScore = Int.Companion.MAX_VALUE
        for (font in families) {
            val fontItalic: Int = if (font.italic == isTargetItalic) 0 else 1
            val weightScore: Int = abs(font.weight - targetWeight)
            val score: Int = weightScore * 2 + fontItalic
            if (matchedFont == null || bestScore > score) {
                matchedFont = font
                bestScore = score
            }
        }
        return matchedFont
    }

    /**
     * Copies the stream into a temp file and loads the typeface from its path. Returns null if no
     * temp file can be made, the copy fails or loading throws a RuntimeException. The temp file is
     * deleted in finally on every path, after createFromFile has read it.
     */
    public open fun createFromInputStream(
        context: Context,
        `is`: InputStream
    ): Typeface? {
        val tmpFile: File = TempFiles.create(context) ?: return null
        try {
            if (!TempFiles.copyStream(`is`, tmpFile)) {
                return null
            }
            return Typeface.createFromFile(tmpFile.getPath())
        } catch (e: RuntimeException) {
            return null
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * The base version always throws IllegalStateException; only an override can serve this call.
     */
    public open fun createFromFontInfo(
        context: Context,
        fonts: List<*>,
        style: Int
    ): Typeface {
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Same temp-file flow as createFromInputStream, but it copies the resource with the given id;
     * path and style are not used here.
     */
    public open fun createFromResources(
        context: Context,
        resources: Resources?,
        id: Int,
        path: String,
        style: Int
    ): Typeface? {
        val tmpFile: File = TempFiles.create(context) ?: return null
        try {
            return if (TempFiles.copyResource(tmpFile, resources, id)) Typeface.createFromFile(tmpFile.getPath()) else null
        } catch (e: RuntimeException) {
            return null
        } finally {
            tmpFile.delete()
        }
    }

    public abstract fun createFromFamily(
        context: Context,
        family: FontFamilyEntry?,
        b: Resources?,
        style: Int
    ): Typeface

    public abstract fun createFromFontArray(
        context: Context,
        fonts: Array<FontEntry>,
        cancellationSignal: Int
    ): Typeface

    abstract fun getViewState(v: View?): Int
    abstract fun getCoordinatorState(v: CoordinatorLayout): Int
    abstract fun isViewAttached(v: View?): Boolean
    abstract fun setHighlightEnabled(isHighlightEnabled: Boolean)
}
