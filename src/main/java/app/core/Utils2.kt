/*
 * Groups independent top-level helpers: typed reads from untyped maps, printer status text,
 * next-run-time arithmetic for scheduled work, unit conversion, and character case handling. It
 * also holds text layout setup for TextView, the merge of a local and a remote SaleEntity
 * with its status ranking, unsigned radix formatting, and ActionMode callback wrapping by API
 * level. The helpers share no state, except that navigatorName stores names in the map held at
 * navigatorNames. statusToCode feeds mergeSaleEntities, checkRadix guards toUnsignedString, and
 * wrapCallback and unwrapCallback are meant to be used as a pair.
 */
package app.core

import app.printer.ConnectionState
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import androidx.core.text.PrecomputedTextCompat
import androidx.core.util.Preconditions
import androidx.core.widget.TextViewCompat
import app.navigation.TagValue
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.widget.TextView
import java.util.Locale
import kotlin.math.abs

/**
 * Maps 0..13 to 1..14. Anything else, including negatives, gives 0: for example 13 becomes 14 and
 * 14 becomes 0.
 */
fun Int.toOneBased(): Int = when (this) {
    in 0..13 -> this + 1
    else -> 0
}

/**
 * Returns null both when the key is missing and when its value is not a String.
 */
fun getString(key: String, map: Map<String, Any?>) = map[key] as? String
fun getStringOrEmpty(key: String, map: Map<String, Any?>) = map[key] as? String ?: ""
/**
 * A missing key and a non-Boolean value both yield the default.
 */
fun getBoolean(key: String, map: Map<String, Any?>, default: Boolean) = map[key] as? Boolean ?: default
/**
 * Accepts any Number type and widens it. A missing or non-numeric value gives 0.0, so it cannot be
 * told apart from a stored zero.
 */
fun getDouble(key: String, map: Map<String, Any?>) =
    (map[key] as? Number)?.toDouble() ?: 0.0

/**
 * Fractional numbers are truncated toward zero, so 2.9 gives 2.
 */
fun getLong(key: String, map: Map<String, Any?>) = (map[key] as? Number)?.toLong() ?: 0L

// Copies each map of the list with its keys as strings, leaving out null values
fun getMapList(key: String, map: Map<String, Any?>): List<Map<String, Any>> =
    (map[key] as? List<*> ?: emptyList<Any?>()).mapNotNull { item ->
        (item as? Map<*, *>)?.let { entries ->
            buildMap<String, Any> {
                // Items that are not maps are dropped by mapNotNull. Keys go through toString, so
                // a null key becomes "null`", and keys that print the same overwrite one another,
                // the last one winning.
                for ((entryKey, value) in entries) {
                    if (value != null) {
                        put(entryKey.toString(), value)
                    }
                }
            }
        }
    }

/**
 * The when has no else branch, so adding a ConnectionState constant will not compile until it gets
 * a message here.
 */
fun getPrinterStatusMessage(status: ConnectionState): String {
    return when (status) {
        ConnectionState.READY -> "Printer ready."
        ConnectionState.OUT_OF_PAPER -> "Printer is out of paper."
        ConnectionState.JAMMED -> "Printer paper is jammed."
        ConnectionState.COVER_OPEN -> "Printer cover is open."
        ConnectionState.OVERHEATED -> "Printer is overheated."
        ConnectionState.LOW_BATTERY -> "Printer battery is low."
        ConnectionState.DISCONNECTED -> "Printer is disconnected."
        ConnectionState.UNKNOWN_ERROR -> "Printer reported an unknown error."
    }
}

/**
 * Checks the cases in a fixed order: an override for periodic work, then backoff, then periodic
 * scheduling, then one-time work. The first case that matches returns.
 */
fun calculateNextRunTime(
    isBackedOff: Boolean,
    runAttemptCount: Int,
    backoffPolicy: Int,
    backoffDelayDuration: Long,
    lastEnqueueTime: Long,
    periodCount: Int,
    isPeriodic: Boolean,
    intervalDuration: Long,
    flexDuration: Long,
    intervalPlusFlex: Long,
    nextScheduleTimeOverride: Long
): Long {
    // Long.MAX_VALUE means there is no override. From the second period on, the result is at least
    // lastEnqueueTime plus 900000: with lastEnqueueTime 1000000 and override 1500000 the result is
    // 1900000.
    if ((nextScheduleTimeOverride != Long.MAX_VALUE) && isPeriodic) {
        return if (periodCount == 0) {
            nextScheduleTimeOverride
        } else {
            val minimumRetryTime = lastEnqueueTime + 15 * 60_000L
            if (nextScheduleTimeOverride < minimumRetryTime) {
                minimumRetryTime
            } else {
                nextScheduleTimeOverride
            }
        }
    }

    if (isBackedOff) {
        // Policy 2 grows the delay linearly with the attempts, any other exponentially
        val delay = if (backoffPolicy == 2) {
            backoffDelayDuration * runAttemptCount
        } else {
            // scalb multiplies by 2 to the power runAttemptCount minus 1. With a base of 10000,
            // attempt 1 gives 10000 and attempt 3 gives 40000, while policy 2 at attempt 3 gives
            // 30000.
            Math.scalb(backoffDelayDuration.toFloat(), runAttemptCount - 1).toLong()
        }
        // Caps the delay at 18000000. For example, base 10000 at attempt 12 is 20480000, which is
        // cut to 18000000.
        return lastEnqueueTime + if (delay > 18_000_000L) 18_000_000L else delay
    }

    if (isPeriodic) {
        // The first period waits intervalDuration and later periods wait intervalPlusFlex.
        var nextRunTime = if (periodCount == 0) {
            lastEnqueueTime + intervalDuration
        } else {
            lastEnqueueTime + intervalPlusFlex
        }

        // Only the first period is shifted. With interval 100, intervalPlusFlex 100, flex 30 and
        // lastEnqueueTime 0, the result is 100 + 70 = 170, and later periods give 100.
        if (flexDuration != intervalPlusFlex && periodCount == 0) {
            nextRunTime += intervalPlusFlex - flexDuration
        }

        return nextRunTime
    }

    // A lastEnqueueTime of -1 yields Long.MAX_VALUE instead of a time.
    return if (lastEnqueueTime == -1L) {
        Long.MAX_VALUE
    } else {
        lastEnqueueTime + intervalDuration
    }
}

fun checkRadix(radix: Int) {
    // Throws IllegalArgumentException for any radix outside 2..36.
    require(radix in 2..36) { "radix $radix was not in valid range ${2..36}" }
}

/**
 * Converting one source unit into target units gives a multiplier. If it is positive the value is
 * multiplied by it; otherwise the value is divided by the number of source units in one target
 * unit, which keeps the fraction that integer conversion would drop.
 */
internal fun convertDoubleDuration(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    val sourceDuration = sourceUnit.toTimeUnit()
    val targetDuration = targetUnit.toTimeUnit()
    val durationMultiplier = targetDuration.convert(1, sourceDuration)
    return if (durationMultiplier > 0)
        value * durationMultiplier
    else
        value / sourceDuration.convert(1, targetDuration)
}

/**
 * The integer result comes straight from the conversion, so any fractional part is lost.
 */
internal fun convertDuration(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
    val sourceDuration = sourceUnit.toTimeUnit()
    val targetDuration = targetUnit.toTimeUnit()
    return targetDuration.convert(value, sourceDuration)
}

internal fun Char.charEqualsIgnoreCase(
    other: Char,
    ignoreCase: Boolean
): Boolean {
    if (this == other) return true
    if (!ignoreCase) return false
    val thisUpper = this.uppercaseChar()
    val otherUpper = other.uppercaseChar()
    // Also compares the lower forms of the upper-case chars, because some characters have
    // different upper forms but share a lower one.
    return thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
}

/** Navigator names already read, keyed by class. */
private val navigatorNames = HashMap<Class<*>, String>()

/**
 * The first lookup for a class reads its TagValue annotation and stores only a non-empty value in
 * the map, keyed by class. Later lookups hit the map, and a missing or empty name throws
 * IllegalArgumentException.
 */
val Class<*>.navigatorName: String
    get() {
        val annotationCache = navigatorNames
        return annotationCache[this]
            ?: getAnnotation(TagValue::class.java)
                ?.value
                ?.takeIf { it.isNotEmpty() }
                ?.also {
                    annotationCache[this] = it
                }
            ?: throw IllegalArgumentException("No @Navigator.Name annotation found for " + this.simpleName)
    }

fun TextView.createTextLayoutParams(): PrecomputedTextCompat.Params {
    // Below API 28 the TextPaint constructor copies the view's paint, so later paint changes do
    // not reach the parameters built here.
    return if (Build.VERSION.SDK_INT >= 28) {
        PrecomputedTextCompat.Params(textMetricsParams)
    } else {
        PrecomputedTextCompat.Params.Builder(TextPaint(paint))
            .setTextDirection(getTextDirectionHeuristic())
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .build()
    }
}

private fun TextView.getTextDirectionHeuristic(): TextDirectionHeuristic {
    // Password fields are always left to right, whatever the locale or layout.
    if (transformationMethod is PasswordTransformationMethod) {
        return TextDirectionHeuristics.LTR
    }

    // Phone numbers follow the direction of the locale's digits
    if (Build.VERSION.SDK_INT >= 28 &&
        (inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE
    ) {
        // Only the first code point of the first returned string is checked. Right-to-left or
        // Arabic directionality gives RTL, and anything else gives LTR.
        val digits = DecimalFormatSymbols.getInstance(textLocale).digitStrings
        val directionality = Character.getDirectionality(digits[0].codePointAt(0))
        return if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
        ) {
            TextDirectionHeuristics.RTL
        } else {
            TextDirectionHeuristics.LTR
        }
    }

    // The layout direction decides between the first-strong RTL and LTR heuristics for
    // FIRST_STRONG, INHERIT and any unrecognised value.
    val defaultIsRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

    return when (textDirection) {
        View.TEXT_DIRECTION_FIRST_STRONG -> if (defaultIsRtl) {
            TextDirectionHeuristics.FIRSTSTRONG_RTL
        } else {
            TextDirectionHeuristics.FIRSTSTRONG_LTR
        }
        View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
        View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
        View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
        View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
        View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
        View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
        View.TEXT_DIRECTION_INHERIT -> if (defaultIsRtl) {
            TextDirectionHeuristics.FIRSTSTRONG_RTL
        } else {
            TextDirectionHeuristics.FIRSTSTRONG_LTR
        }
        else -> if (defaultIsRtl) {
            TextDirectionHeuristics.FIRSTSTRONG_RTL
        } else {
            TextDirectionHeuristics.FIRSTSTRONG_LTR
        }
    }
}

/**
 * Combining both checks counts a non-breaking space, U+00A0, which isWhitespace rejects but
 * isSpaceChar accepts.
 */
fun isSpaceLike(ch: Char): Boolean =
    Character.isWhitespace(ch) || Character.isSpaceChar(ch)

/**
 * Returns remote unchanged when there is no local copy or either status ranks -1. Otherwise it
 * keeps local totals, a local status that ranks at least as high as the remote one, or local cash
 * fields as the branches below decide. Note that paymentStatus is compared exactly, without
 * trimming or case folding.
 */
fun SaleEntity?.mergeSaleEntities(remote: SaleEntity, isOffline: Boolean): SaleEntity {
    val remoteStatus = remote.status
    if (this != null) {
        val localStatus = this.status
        val localCode = statusToCode(localStatus)
        val remoteCode = statusToCode(remoteStatus)
        if (localCode >= 0 && remoteCode >= 0) {
            val normalizedLocal = localStatus.trim().uppercase()
            val normalizedRemote = remoteStatus.trim().uppercase()
            // An unpaid sale merged offline takes the remote copy unless it was rejected locally
            if (!isOffline || this.paymentStatus != "UNPAID" || normalizedLocal == "REJECTED") {
                // Keeps the local money fields and syncStatus only when online, with equal
                // statuses, local sync PENDING, and a differing total or subtotal.
                val keepLocalTotals = normalizedLocal == normalizedRemote && this.syncStatus == "PENDING" && !isOffline &&
                    (this.totalAmount != remote.totalAmount || this.subtotal != remote.subtotal)
                val merged = if (keepLocalTotals) {
                    remote.copy(
                        subtotal = this.subtotal,
                        subtotalPaise = this.subtotalPaise,
                        taxAmount = this.taxAmount,
                        taxAmountPaise = this.taxAmountPaise,
                        discountAmount = this.discountAmount,
                        discountAmountPaise = this.discountAmountPaise,
                        totalAmount = this.totalAmount,
                        totalAmountPaise = this.totalAmountPaise,
                        syncStatus = this.syncStatus
                    )
                } else if (remoteCode <= localCode && normalizedLocal != normalizedRemote) {
                    remote.copy(
                        status = localStatus,
                        paymentStatus = this.paymentStatus,
                        syncStatus = this.syncStatus
                    )
                } else {
                    remote
                }
                // Local cash and change fill the gap only when the merged copy has no cash
                // received. In that case changeReturnedAmount is copied even if it is null.
                if (merged.cashReceivedAmount == null) {
                    val localCash = this.cashReceivedAmount
                    if (localCash != null) {
                        return merged.copy(
                            cashReceivedAmount = localCash,
                            changeReturnedAmount = this.changeReturnedAmount
                        )
                    }
                }
                return merged
            }
        }
    }
    return remote
}

/**
 * The input is trimmed and upper-cased, so " accepted " gives 1. COMPLETED and REJECTED share rank
 * 2, and unknown text gives -1.
 */
fun statusToCode(value: String): Int = when (value.trim().uppercase()) {
    "IN_PROGRESS" -> 0
    "ACCEPTED" -> 1
    "COMPLETED", "REJECTED" -> 2
    else -> -1
}

fun TextView.setFirstBaselineToTopHeight(firstBaselineToTopHeight: Int) {
    Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.firstBaselineToTopHeight = firstBaselineToTopHeight
    } else {
        // Before API 28 the top padding becomes the target height plus the negative top metric.
        // For example, height 40 with top -30 gives padding 10. When the height is not larger than
        // the metric, the padding stays as it was.
        val paint = paint
        val fm = paint.fontMetricsInt

        val fontMetricsTop: Int = if (includeFontPadding) {
            fm.top
        } else {
            fm.ascent
        }

        if (firstBaselineToTopHeight > abs(fontMetricsTop)) {
            setPadding(
                paddingLeft,
                firstBaselineToTopHeight + fontMetricsTop,
                paddingRight,
                paddingBottom
            )
        }
    }
}

fun TextView.setLastBaselineToBottomHeight(lastBaselineToBottomHeight: Int) {
    Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight)

    // Applies on every API level. Bottom padding is the target height minus the bottom or descent
    // metric: 30 with descent 8 gives 22.
    val fontMetrics = paint.fontMetricsInt
    val fontMetricsBottom = if (includeFontPadding) {
        fontMetrics.bottom
    } else {
        fontMetrics.descent
    }

    if (lastBaselineToBottomHeight > abs(fontMetricsBottom)) {
        setPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            lastBaselineToBottomHeight - fontMetricsBottom
        )
    }
}

fun TextView.setLineSpacingToHeight(lineHeight: Int) {
    Preconditions.checkArgumentNonnegative(lineHeight)

    // Passing null returns the font's recommended line spacing. Only the difference is added, at
    // multiplier 1, so a line height of 24 over a spacing of 19 adds 5. When they are equal, the
    // previous spacing stays in place.
    val fm: Int = paint.getFontMetricsInt(null)
    if (lineHeight != fm) {
        setLineSpacing((lineHeight - fm).toFloat(), 1f)
    }
}

/**
 * A single-char upper case is replaced by the title case, which differs for digraph letters. A
 * multi-char one keeps only its first char upper, so 'ß' gives "SS" and then "Ss".
 */
internal fun Char.capitalizeChar(): String {
    var capitalized = this.uppercase()
    if (capitalized.length > 1) {
        // '\u0149' keeps its full upper-case form
        if (this == '\u0149') {
            return capitalized
        }
        // Keep the first upper-case char and lower the rest
        capitalized = capitalized[0] + capitalized.substring(1).lowercase()
    } else {
        return this.titlecaseChar().toString()
    }

    return capitalized
}

internal fun Char.capitalizeCharIn(locale: Locale): String {
    var capitalized = this.uppercase(locale)
    if (capitalized.length > 1) {
        // '\u0149' keeps its full upper-case form
        if (this == '\u0149') {
            return capitalized
        } else {
            // Keep the first upper-case char and lower the rest
            capitalized = capitalized[0] + capitalized.substring(1).lowercase()
        }
    } else {
        // Use the title case only where the locale's upper case matches the root one
        if (capitalized == this.uppercase()) {
            return this.titlecaseChar().toString()
        }
    }

    return capitalized
}

/**
 * Converts a signed Long value to String representation with specified [radix] assuming that the value is unsigned.
 */
internal fun toUnsignedString(radix: Int, v: Long): String {
    // Non-negative values need no unsigned handling.
    if (v >= 0) return v.toString(radix)
    checkRadix(radix)

    // Java algorithm to divide unsigned 64-bits by radix
    val quotient = ((v ushr 1) / radix).shl(1)
    val rem = v - quotient * radix
    // For example, with -1 and radix 10 the quotient is 1844674407370955160 and the remainder is
    // 15. That gives 1844674407370955161 followed by "5", which is 18446744073709551615.
    return if (rem >= radix) {
        quotient.inc().toString(radix) + (rem - radix).toString(radix)
    } else {
        quotient.toString(radix) + rem.toString(radix)
    }
}

fun ActionMode.Callback?.unwrapCallback(): ActionMode.Callback? {
    // On API 26 and above a callback wrapped by wrapCallback yields the one it wraps; any other
    // callback, or an older API, is returned itself.
    return TextViewCompat.unwrapCustomSelectionActionModeCallback(this)
}

fun wrapCallback(callback: ActionMode.Callback?, editor: TextView): ActionMode.Callback? {
    // Wraps only on API 26 and 27. A null callback is returned as is, and one that is already
    // wrapped is not wrapped again, so wrappers never nest.
    return TextViewCompat.wrapCustomSelectionActionModeCallback(editor, callback)
}
