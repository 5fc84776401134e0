/*
 * Copies of library internals that R8 had merged into AppHelpers, kept apart because they cannot be
 * built against the served libraries: they construct or read members that those libraries keep
 * private or internal (androidx.core's PathParser nodes, kotlinx.coroutines' channel classes,
 * kotlin's EnumEntriesList, concurrent-futures' completer, Material's UtcDates, the DataStore key
 * and Room's suspending insert), or they come from a library the build does not hold (the Mobile Ads
 * SDK's debug-log updater). Nothing in the app calls them; this file stays out of the build
 * (README, "Files not yet in the build").
 */
package app.helpers

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Path
import android.provider.Settings
import android.util.TypedValue
import android.view.animation.AnimationUtils
import com.google.android.gms.internal.ads.zzbgg
import com.google.android.gms.internal.ads.zzccl
import app.adrequest.AdDebugRequest
import app.ads.AdDebugState
import app.ads.AdLogger
import app.attachments.AttachmentType
import app.attachments.EmptyAttachment
import app.attachments.ImageAttachment
import app.cache2.CacheSlotHolder
import app.channels.ChannelDefaults
import app.channels.ConflatedChannel
import app.channels.ProductSnapshotHandler
import app.enums.EnumEntriesList
import app.prefs.ColumnKey
import app.transport.PathSegment
import app.util.DbInsertHelper
import app.repository.MappingFunction
import kotlinx.coroutines.channels.BufferOverflow
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

object LibraryCopies {

    @Volatile
    @JvmField
    var firstSlot: CacheSlotHolder? = null

    @Volatile
    @JvmField
    var secondSlot: CacheSlotHolder? = null

    @Volatile
    @JvmField
    var thirdSlot: CacheSlotHolder? = null

    @Volatile
    @JvmField
    var fourthSlot: CacheSlotHolder? = null

    @Volatile
    @JvmField
    var fifthSlot: CacheSlotHolder? = null

    fun keyForValue(value: String): ColumnKey = ColumnKey(value)

    /**
     * Resolves a theme attribute to an interpolator in three ways. If the attribute does not
     * resolve, the fallback is returned. Otherwise it must hold a string. A string without
     * function syntax is loaded as an interpolator resource by id, and a cubic-bezier or path
     * string is parsed into a PathInterpolator.
     */
    fun resolveMotionEasing(context: Context, themeAttrId: Int, fallback: TimeInterpolator?): TimeInterpolator? {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(themeAttrId, tv, true)) return fallback
        if (tv.type != TypedValue.TYPE_STRING) {
            throw IllegalArgumentException(
                "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
            )
        }
        val values = tv.string.toString()
        return if (!hasFunctionSyntax(values, "cubic-bezier") && !hasFunctionSyntax(values, "path")) {
            AnimationUtils.loadInterpolator(context, tv.resourceId)
        } else if (hasFunctionSyntax(values, "cubic-bezier")) {
            // 13 is the length of "cubic-bezier(", and the last character drops the closing
            // parenthesis. For example, "cubic-bezier(0.2,0,0,1)" becomes "0.2,0,0,1", which
            // splits into four points.
            val points = Pattern.compile(",").split(values.substring(13, values.length - 1))
            if (points.size != 4) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + points.size
                )
            }
            // Each of the four values, including the y values, must lie in 0..1, or
            // parseControlPoint throws.
            val x1 = parseControlPoint(0, points)
            val y1 = parseControlPoint(1, points)
            val x2 = parseControlPoint(2, points)
            val y2 = parseControlPoint(3, points)
            android.view.animation.PathInterpolator(x1, y1, x2, y2)
        } else if (hasFunctionSyntax(values, "path")) {
            // 5 is the length of "path(", so only the text between the parentheses is parsed.
            val pathData = values.substring(5, values.length - 1)
            val path = Path()
            val segments = parsePathData(pathData)
            // A RuntimeException from appending the segments is wrapped with the path text, so the
            // message shows which theme string failed.
            try {
                PathSegment.appendToPath(segments, path)
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing ".plus(pathData), e)
            }
            android.view.animation.PathInterpolator(path)
        } else {
            throw IllegalArgumentException("Invalid motion easing type: ".plus(values))
        }
    }

    fun keyForName(value: String): ColumnKey = ColumnKey(value)

    fun keyForLabel(value: String): ColumnKey = ColumnKey(value)

    fun updateAdDebugLogging(context: Context) {
        // The Settings read and the update below run only when this flag is true.
        if (zzbgg.zza.zze() as Boolean) {
            val debugSetting: Int
            try {
                debugSetting = Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0)
            } catch (e: Exception) {
                AdLogger.logWarning("Fail to determine debug setting.", e)
                // If the global setting cannot be read, the method logs a warning and stops
                // without changing anything.
                return
            }
            if (debugSetting != 0) {
                // The enabled flag is read under AdDebugState.lock. A fetch starts only when
                // developer settings are on (nonzero) and that flag is still false.
                val enabled = synchronized(AdDebugState.lock) { AdDebugState.enabled }
                if (!enabled) {
                    val update = AdDebugRequest(context).fetch()
                    AdLogger.logInfo("Updating ad debug logging enablement.")
                    zzccl.zza(update, "AdDebugLogUpdater.updateEnablement")
                }
            }
        }
    }

    // Capacity -2 is buffered, -1 conflated, 0 rendezvous.
    fun createChannel(capacity: Int, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): ProductSnapshotHandler {
        // Maps a capacity and overflow policy to a handler. Any policy other than SUSPEND turns a
        // -2 or 0 capacity into ConflatedChannel(1, policy). -1 accepts only SUSPEND and always
        // drops the oldest item. Int.MAX_VALUE ignores the policy. For example, (-2, SUSPEND)
        // gives ProductSnapshotHandler(ChannelDefaults.defaultCapacity), while (5, DROP_LATEST)
        // gives ConflatedChannel(5, DROP_LATEST).
        return when (capacity) {
            -2 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                ProductSnapshotHandler(ChannelDefaults.defaultCapacity)
            } else {
                ConflatedChannel(1, onBufferOverflow)
            }
            -1 -> {
                require(onBufferOverflow == BufferOverflow.SUSPEND) { "CONFLATED capacity cannot be used with non-default onBufferOverflow" }
                ConflatedChannel(1, BufferOverflow.DROP_OLDEST)
            }
            0 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                ProductSnapshotHandler(0)
            } else {
                ConflatedChannel(1, onBufferOverflow)
            }
            Int.MAX_VALUE -> ProductSnapshotHandler(Int.MAX_VALUE)
            else -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                ProductSnapshotHandler(capacity)
            } else {
                ConflatedChannel(capacity, onBufferOverflow)
            }
        }
    }

    fun createThreadPool(daemon: Boolean): ExecutorService {
        val factory = app.csv.DaemonThreadFactory(daemon)
        val cores = Runtime.getRuntime().availableProcessors()
        // The pool keeps between 2 and 4 threads and leaves one core free when it can. With 8
        // cores, min(7, 4) gives 4 threads. With 2 cores, min(1, 4) is 1, which is raised to 2.
        val numThreads = maxOf(2, minOf(cores - 1, 4))
        return Executors.newFixedThreadPool(numThreads, factory)
    }

    inline fun keyForTitle(value: String): ColumnKey = ColumnKey(value)

    /**
     * Splits SVG-style path data into one segment per command letter, each with its numbers. For
     * example, "M0,0L1,1Z" gives M [0, 0], L [1, 1] and Z with no values.
     */
    fun parsePathData(pathData: String): Array<PathSegment> {
        val list = ArrayList<PathSegment>()
        var start = 0
        var end = 1
        while (end < pathData.length) {
            // Advance to the next command letter; 'e' and 'E' belong to exponents
            while (end < pathData.length) {
                val c = pathData[end]
                // A product of two differences is at most zero only when c lies between the two
                // letters inclusive. The test therefore stops at any ASCII letter except e and E.
                if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                    break
                }
                end++
            }
            // The slice from the previous command letter up to the next one is trimmed of spaces
            // and control characters. A slice that is empty after trimming adds no segment.
            val str = pathData.substring(start, end).trim { it <= ' ' }
            if (!str.isEmpty()) {
                val values = if (str[0] != 'z' && str[0] != 'Z') {
                    try {
                        // The buffer is sized by the slice length, an upper bound on how many
                        // numbers it can hold. Only the first count slots are filled before the
                        // buffer goes to copyFloatArray.
                        val parsedValues = FloatArray(str.length)
                        val length = str.length
                        var count = 0
                        // Parsing starts at 1 because index 0 is the command letter.
                        var startPosition = 1
                        while (startPosition < length) {
                            var isPrevExponent = false
                            var foundDecimal = false
                            var endOfNumber = false
                            var nextStartsAtEnd = false
                            var current = startPosition
                            while (current < str.length) {
                                val c = str[current]
                                if (c == ' ') {
                                    isPrevExponent = false
                                    endOfNumber = true
                                } else if (c == 'E' || c == 'e') {
                                    isPrevExponent = true
                                } else {
                                    when (c) {
                                        ',' -> {
                                            isPrevExponent = false
                                            endOfNumber = true
                                        }
                                        '-' -> {
                                            // A minus sign starts a new number unless it follows an exponent
                                            if (current != startPosition && !isPrevExponent) {
                                                endOfNumber = true
                                                // The minus sign is kept as the first character of
                                                // the next number. For example, "1-2" yields 1 and
                                                // -2, but in "1e-2" the minus follows an exponent
                                                // and stays in the same number.
                                                nextStartsAtEnd = true
                                            }
                                            isPrevExponent = false
                                        }
                                        '.' -> {
                                            // A second decimal point starts a new number
                                            if (!foundDecimal) {
                                                foundDecimal = true
                                            } else {
                                                endOfNumber = true
                                                // A second decimal point also starts the next
                                                // number, so ".5.5" yields 0.5 and 0.5.
                                                nextStartsAtEnd = true
                                            }
                                            isPrevExponent = false
                                        }
                                        else -> isPrevExponent = false
                                    }
                                }
                                if (endOfNumber) {
                                    break
                                }
                                current++
                            }
                            // Consecutive separators such as ", " leave an empty slice, which is
                            // skipped rather than parsed.
                            if (startPosition < current) {
                                parsedValues[count] = str.substring(startPosition, current).toFloat()
                                count++
                            }
                            // After a space or comma the separator is stepped over. After '-' or a
                            // second '.', the next number begins at that character.
                            startPosition = if (nextStartsAtEnd) current else current + 1
                        }
                        copyFloatArray(parsedValues, count)
                    } catch (e: NumberFormatException) {
                        // A slice that is not a valid float is rethrown as a RuntimeException
                        // quoting the whole segment text.
                        throw RuntimeException("error in parsing \"$str\"", e)
                    }
                } else {
                    // Z and z close the path and carry no numbers.
                    FloatArray(0)
                }
                list.add(PathSegment(str[0], values))
            }
            start = end
            end++
        }
        // The loop never reaches a command letter that is the last character. For example, in
        // "M0,0Z" it exits with start on Z and end one past it, so Z is added here with no values.
        if (end - start == 1 && start < pathData.length) {
            list.add(PathSegment(pathData[start], FloatArray(0)))
        }
        return list.toTypedArray()
    }

    fun deepCopyPathData(source: Array<PathSegment>): Array<PathSegment> {
        // Builds a new array of the same size, where each element comes from PathSegment's
        // single-argument constructor.
        return Array(source.size) { i ->
            PathSegment(source[i])
        }
    }

    fun enumEntries(entries: Array<Enum<*>>): EnumEntriesList = EnumEntriesList(entries)

    suspend fun insertForKey(helper: DbInsertHelper, key: String) {
        helper.insert(key, MappingFunction(7))
    }

    fun startFuture(resolver: androidx.concurrent.futures.CallbackToFutureAdapter.Resolver<Any?>): androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture<Any?> {
        val completer = androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>()
        // The completer's fields are set before the resolver runs. That way, the resolver can
        // already complete the future through the completer it is handed.
        completer.c = androidx.concurrent.futures.ResolvableFuture.create()
        val future = androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture(completer)
        completer.b = future
        // The resolver's class is the default tag, and it is kept unless the resolver returns a
        // non-null tag.
        completer.a = resolver.javaClass

        try {
            val tag = resolver.c(completer)
            if (tag != null) {
                completer.a = tag
            }
        } catch (e: Exception) {
            // An exception thrown by the resolver is not rethrown. It is set on the returned
            // future, so callers see it as a failed future.
            future.b.setException(e)
        }

        return future
    }

    fun parseControlPoint(index: Int, values: Array<String>): Float {
        val parsed = values[index].toFloat()
        if (parsed < 0.0f || parsed > 1.0f) {
            throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $parsed")
        }
        return parsed
    }

    fun getMimeType(type: AttachmentType): String? {
        return when (type) {
            is ImageAttachment -> "image/*"
            is EmptyAttachment -> null
        }
    }

    /**
     * Formats the timestamp with the formatter f0_2.b returns for the "yMMMd" skeleton and the
     * default locale.
     */
    fun formatDate(timestamp: Long) = com.google.android.material.datepicker.f0_2.b("yMMMd", Locale.getDefault())
        .format(Date(timestamp))

    /**
     * Requires the exact name, an opening parenthesis and a closing parenthesis at the end. For
     * example, "path(M0,0)" matches "path", but "path" alone or "paths(x)" does not.
     */
    fun hasFunctionSyntax(value: String, funcType: String): Boolean {
        return value.startsWith("$funcType(") && value.endsWith(")")
    }
}
