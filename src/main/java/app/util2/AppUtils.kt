/*
 * A grab-bag of stateless helpers held in one object, mostly for a point-of-sale app that matches
 * item and category names. stringSimilarity scores two names using tiered substring, token and
 * edit-distance rules, with the private levenshteinDistance doing the character work.
 * generateNameVariants expands one name into lookup keys through the private normalizeSynonyms.
 * The remaining members are independent and share no state: drawable layering and tinting, lazy
 * factories, argument checks, hex writing, Bundle and entity conversions, and geometry for rotated
 * rectangles.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavType
import app.menu.QrCodeGenerator
import app.sync.RemoteCategory
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import org.xmlpull.v1.XmlPullParserException
import java.security.MessageDigest
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

object AppUtils {
    /**
     * Returns a score in 0..1 from the first rule that applies. An empty s1 with a non-empty s2
     * scores 0.95, since every string starts with "". For s1 "burger cheese" and s2 "burger", the
     * containment rule gives 6/13*0.85 ≈ 0.39.
     */
    fun stringSimilarity(s1: String, s2: String): Double {
        // Exact match
        if (s1 == s2) return 1.0
        if (s2 == s1) return 1.0

        // Substring checks
        if (s2.startsWith(s1) || s2.endsWith(s1)) return 0.95
        if (s2.contains(s1)) return 0.94
        // This only applies when s2 is longer than 3 characters, and the score shrinks as s2
        // covers less of s1.
        if (s1.contains(s2) && s2.length > 3) return (s2.length.toDouble() / s1.length) * 0.85

        // Token-set similarity (Handles "burger beef" -> "beef burger")
        val tokens1 = s1.split("\\s+".toRegex()).filter { it.isNotBlank() }
        val tokens2 = s2.split("\\s+".toRegex()).filter { it.isNotBlank() }

        // Each token of s1 counts as matched if some s2 token is at least 85% similar by edit
        // distance. For "beef burger" against "burger beef", both tokens match, so the ratio is
        // 4/4 and the result is 0.85.
        if (tokens1.isNotEmpty() && tokens2.isNotEmpty()) {
            var set1MatchCount = 0
            for (t1 in tokens1) {
                var best = 0.0
                val bestCandidates = tokens2.map { t2 ->
                    if (t1 == t2) 1.0
                    else {
                        val dist = levenshteinDistance(t1, t2)
                        val maxLen = max(t1.length, t2.length)
                        if (maxLen == 0) 1.0 else 1.0 - (dist.toDouble() / maxLen)
                    }
                }
                best = bestCandidates.maxOrNull() ?: 0.0
                if (best >= 0.85) set1MatchCount++
            }
            val tokenRatio = (2.0 * set1MatchCount) / (tokens1.size + tokens2.size)
            if (tokenRatio >= 0.7) return tokenRatio * 0.85
        }

        // Levenshtein fallback
        val dist = levenshteinDistance(s1, s2)
        val maxLen = max(s1.length, s2.length)
        return if (maxLen == 0) 1.0 else 1.0 - (dist.toDouble() / maxLen)
    }

    /**
     * Trimming and lowercasing first means " Tea" and "tea" give the same key. The 32-byte digest
     * becomes 64 hex characters, cut to 40, so the result is always 42 characters including the
     * "n_" prefix.
     */
    fun hashName(name: String): String {
        val normalized = name.trim().lowercase()
        val bytes = MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray())
        return "n_" + bytes.joinToString("") { "%02x".format(it) }.take(40)
    }

    /**
     * The key is checked before the value, so a pair where both are null reports the null key.
     */
    fun requireNonNullEntry(key: Any?, value: Any?) {
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        } else if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
    }

    /**
     * An index outside the string throws from entry[index] before the hyphen test runs.
     */
    fun checkHyphenAt(index: Int, entry: String) {
        if (entry[index] != '-') {
            throw IllegalArgumentException(
                "Expected '-' (hyphen) at index $index, but was '${entry[index]}'"
            )
        }
    }

    @Throws(XmlPullParserException::class)
    fun checkTypedValueType(value: TypedValue, previousType: NavType<*>?, newType: NavType<*>, type: String, name: String): NavType<*> {
        if (previousType != null && previousType != newType) {
            throw XmlPullParserException("Type is $type but found $name: ${value.data}")
        }
        return previousType ?: newType
    }

    fun checkNonNegative(value: Int, name: String) {
        require(value >= 0) { "$name cannot be negative but was: $value" }
    }

    fun combineDrawables(
        foreground: Drawable?,
        background: Drawable?,
        maxIntrinsicWidth: Int,
        maxIntrinsicHeight: Int
    ): Drawable? {
        // With only one drawable present, it is returned as is and no layer is built.
        if (foreground == null) {
            return background
        } else if (background == null) {
            return foreground
        }
        var maxWidth = maxIntrinsicWidth
        var maxHeight = maxIntrinsicHeight

        // A value of -1 means no intrinsic size. The background's size is tried first, then the
        // foreground's.
        if (maxWidth == -1) {
            maxWidth = background.intrinsicWidth
            if (maxWidth == -1) {
                maxWidth = foreground.intrinsicWidth
            }
        }
        if (maxHeight == -1) {
            maxHeight = background.intrinsicHeight
            if (maxHeight == -1) {
                maxHeight = foreground.intrinsicHeight
            }
        }
        val width = foreground.intrinsicWidth
        val height = foreground.intrinsicHeight
        // Shrinks the target box to fit inside the foreground while keeping the box's aspect
        // ratio. Take a 48x24 box and a 32x32 foreground: the ratio is 2.0, which is at least 1.0,
        // so the box becomes 32x16.
        if (maxWidth > width || maxHeight > height) {
            val iconAspectRatio = maxWidth.toFloat() / maxHeight
            if (iconAspectRatio >= width.toFloat() / height) {
                maxWidth = width
                maxHeight = (maxWidth / iconAspectRatio).toInt()
            } else {
                maxHeight = height
                maxWidth = (iconAspectRatio * maxHeight).toInt()
            }
        }
        // Layer 1 is the foreground, which is sized to the computed box and centred. The
        // background keeps its default bounds.
        return LayerDrawable(arrayOf(background, foreground)).apply {
            setLayerSize(1, maxWidth, maxHeight)
            setLayerGravity(1, Gravity.CENTER)
        }
    }


    fun tintDrawable(
        drawable: Drawable?,
        tint: ColorStateList?,
        tintMode: PorterDuff.Mode?
    ): Drawable? {
        var result = drawable
        if (drawable != null && tint != null) {
            // The drawable is mutated before tint state is changed, so other users of the same
            // constant state are not affected.
            result = drawable.mutate()
            result.setTintList(tint)
            if (tintMode != null) {
                result.setTintMode(tintMode)
            }
        }
        return result
    }

    /**
     * The LinkedHashSet keeps insertion order and drops duplicates. "Chicken Biryani (Full)"
     * yields "chicken biryani (full)", "chicken biryani", "chicken biriyani" and "full".
     */
    fun generateNameVariants(rawName: String): LinkedHashSet<String> {
        val variants = linkedSetOf<String>()
        val trimmed = rawName.trim()
        val lower = trimmed.lowercase()
        variants.add(lower)

        val withoutBrackets = lower.replace(Regex("\\(.*?\\)"), " ").trim()
        // Any character outside ASCII letters, digits and whitespace becomes a space, which also
        // removes non-Latin letters from this variant.
        val clean = withoutBrackets.replace(Regex("[^a-zA-Z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        if (clean.isNotBlank()) {
            variants.add(clean)
            variants.add(normalizeSynonyms(clean))
        }

        // Splitting on slash, pipe, hyphen or comma lets each part of a combined name such as
        // "tea/coffee" become its own variant.
        val segments = withoutBrackets.split(Regex("[/|\\-,]"))
        for (segment in segments) {
            val c = segment.replace(Regex("[^a-zA-Z0-9\\s]"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
            if (c.isNotBlank()) {
                variants.add(c)
                variants.add(normalizeSynonyms(c))
            }
        }

        val bracketContent = Regex("\\((.*?)\\)").find(lower)?.groupValues?.getOrNull(1)?.trim()
        if (!bracketContent.isNullOrBlank()) {
            variants.add(bracketContent)
        }

        return variants
    }
    /**
     * A 0 entry is treated as a free slot. An array that already holds state_checked before any 0
     * is returned unchanged. Given [enabled, 0], the result is a copy [enabled, checked]; with no
     * 0, a copy one slot longer is returned.
     */
    fun addCheckedState(enabledState: IntArray): IntArray {
        for (i in enabledState.indices) {
            val state = enabledState[i]
            if (state == android.R.attr.state_checked) {
                return enabledState
            }
            if (state == 0) {
                val copy = enabledState.clone()
                copy[i] = android.R.attr.state_checked
                return copy
            }
        }

        val newStates = enabledState.copyOf(enabledState.size + 1)
        newStates[enabledState.size] = android.R.attr.state_checked
        return newStates
    }
    fun Drawable?.toColorStateList(): ColorStateList? {
        if (this is ColorDrawable) {
            return ColorStateList.valueOf(color)
        }
        // ColorStateListDrawable exists only from API 29, so the type check is guarded. Any other
        // drawable, or null, gives null.
        if (Build.VERSION.SDK_INT >= 29 && this is ColorStateListDrawable) {
            return colorStateList
        }
        return null
    }
    /**
     * True only for an active category at sort order 0 with no icon, colour, image URL or local
     * image set.
     */
    val CategoryEntity.isEmptyCategory: Boolean
        get() = iconName.isNullOrBlank() &&
                colorHex.isNullOrBlank() &&
                imageUrl.isNullOrBlank() &&
                localImagePath.isNullOrBlank() &&
        isActive &&
        sortOrder == 0
    /**
     * Uses two rows indexed by s1 prefix length, swapped after each s2 character, so after the
     * loop dp holds the last row. An empty s2 gives s1's length, and "cat" against "cut" gives 1.
     */
    private fun levenshteinDistance(s1: String, s2: String): Int {
        val m = s1.length
        val n = s2.length
        var dp = IntArray(m + 1) { it }
        var newDp = IntArray(m + 1)
        for (j in 1..n) {
            newDp[0] = j
            for (i in 1..m) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                newDp[i] = min(
                    min(dp[i] + 1, newDp[i - 1] + 1),
                    dp[i - 1] + cost
                )
            }
            // Swap
            val temp = dp
            dp = newDp
            newDp = temp
        }
        return dp[m]
    }

    /**
     * Replacements run in order, each on the previous output. The \b word boundaries touch whole
     * words only, so "mill" is replaced but "millet" is not.
     */
    private fun normalizeSynonyms(text: String): String {
        var result = text.lowercase()
        // English spelling variants and synonyms
        result = result.replace("\\bmills\\b".toRegex(), "meals")
        result = result.replace("\\bmill\\b".toRegex(), "meals")
        result = result.replace("\\bchor\\b".toRegex(), "choru")
        result = result.replace("\\bcoffe\\b".toRegex(), "coffee")
        result = result.replace("\\bbiryani\\b".toRegex(), "biriyani")
        result = result.replace("\\bbiryani's\\b".toRegex(), "biriyani")
        result = result.replace("\\bparotta\\b".toRegex(), "porotta")
        result = result.replace("\\bporotta\\b".toRegex(), "parotta")
        result = result.replace("\\broti\\b".toRegex(), "chappathi")    // Roti -> Chappathi
        result = result.replace("\\bchai\\b".toRegex(), "tea")
        result = result.replace("\\bchaya\\b".toRegex(), "tea")

        // Malayalam Synonyms
        result = result.replace("\u0d1a\u0d3e\u0d2f", "chai")                           // Malayalam for Tea
        result = result.replace("\u0d2a\u0d4a\u0d31\u0d4b\u0d1f\u0d4d\u0d1f", "parotta")                    // Malayalam for Parotta
        return result
    }
    /**
     * Each call here resolves to Bundle's own member method, because Kotlin prefers members over
     * extensions with the same signature.
     */
    fun Bundle.putNullString(key: String) { putString(key, null) }
    fun Bundle.putBundle(key: String, value: Bundle) { putBundle(key, value) }
    fun Bundle.putString(key: String, value: String) { putString(key, value) }
    /**
     * An existing ArrayList is passed through as is; any other list is copied into a new
     * ArrayList.
     */
    fun Bundle.putStringList(key: String, value: List<String>) = putStringArrayList(key, if(value is java.util.ArrayList<String>) value else ArrayList(value))
    fun RemoteCategory.toCategoryEntity(
        shopId: String,
        categoryId: String,
        localImagePath: String?
    ): CategoryEntity {
        // Blank optional strings become null, and the name is trimmed. syncStatus is set to
        // "SYNCED" because the data comes straight from the remote copy.
        return CategoryEntity(
            id            = categoryId,
            shopId        = shopId,
            name          = name.trim(),
            imageUrl      = imageUrl?.takeIf { it.isNotBlank() },
            localImagePath = localImagePath,
            colorHex      = colorHex?.takeIf { it.isNotBlank() },
            iconName      = iconName?.takeIf { it.isNotBlank() },
            sortOrder     = sortOrder,
            isActive      = isActive,
            createdAt     = createdAt,
            updatedAt     = updatedAt,
            syncStatus    = "SYNCED"
        )
    }
    /**
     * right and bottom are the largest coordinates, not one past them. A null point throws at the
     * !!. An empty list gives a rect with left greater than right.
     */
    fun boundingRect(points: List<Point?>): Rect {
        var left = Int.MAX_VALUE
        var right = Int.MIN_VALUE
        var top = Int.MAX_VALUE
        var bottom = Int.MIN_VALUE

        for (corner in points) {
            left = min(left, corner!!.x)
            right = max(right, corner.x)
            top = min(top, corner.y)
            bottom = max(bottom, corner.y)
        }

        return Rect(left, top, right, bottom)
    }

    /** The static form the sync code calls: [RemoteCategory.toCategoryEntity]. */
    @JvmName("toCategoryEntityOf")
    fun toCategoryEntity(remote: RemoteCategory, shopId: String, categoryId: String, localImagePath: String?): CategoryEntity =
        remote.toCategoryEntity(shopId, categoryId, localImagePath)

    /** The static form the sync code calls: [CategoryEntity.isEmptyCategory]. */
    @JvmName("isEmptyCategoryOf")
    fun isEmptyCategory(category: CategoryEntity): Boolean = category.isEmptyCategory

    /** The payment QR of [content] at [size] pixels, or null when the content can't be encoded. */
    fun generateQrBitmap(content: String, size: Int): Bitmap? =
        runCatching { QrCodeGenerator.createQrBitmap(size, content) }.getOrNull()

    /** Opens the system share sheet with [text] as plain text and [subject] as its subject. */
    fun shareText(context: Context, text: String, subject: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, subject))
    }
}
