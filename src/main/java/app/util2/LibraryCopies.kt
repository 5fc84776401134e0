/*
 * Copies of library internals that R8 had merged into AppUtils, kept apart because they cannot be
 * built against the served libraries: the pooling-container listener holder
 * (androidx.customview.poolingcontainer keeps it private), kotlin's lazy implementations and hex
 * table (internal to the standard library; LazyKt's lazy(mode, initializer) is their public face),
 * and ML Kit text recognition's rotated-rect corners (an obfuscated internal class, no such artifact
 * in the build). Nothing in the app calls them; this file stays out of the build (README, "Files
 * not yet in the build").
 */
package app.util2

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import app.lazy.NotThreadSafeLazy
import app.lazy.SafePublicationLazy
import app.lazy.SynchronizedLazy
import app.lazy.UninitializedValue
import app.pooling.PoolingListenerHolder
import app.text.HexDigits
import com.google.android.gms.internal.mlkit_vision_text_common.zzf
import com.oblelin.pos.R
import kotlin.math.cos
import kotlin.math.sin

object LibraryCopies {

    /**
     * A holder is created and stored in the tag when one is absent, so later lookups on the same
     * view find the same holder.
     */
    fun View.initPoolingContainers() {
        // Notifies the listeners held by this view and every descendant, last registered first.
        descendantViews.forEach { descendant ->
            val holder = descendant.getTag(R.id.pooling_container_listener_holder_tag) as PoolingListenerHolder?
                ?: PoolingListenerHolder().also {
                    descendant.setTag(R.id.pooling_container_listener_holder_tag, it)
                }
            val listeners = holder.listeners
            for (i in listeners.lastIndex downTo 0) {
                listeners[i].onPoolingContainerReleased()
            }
        }
    }

    /**
     * A lazy pre-order walk that yields the view itself first, then each child's subtree in child
     * order.
     */
    private val View.descendantViews: Sequence<View>
        get() = sequence {
            yield(this@descendantViews)
            if (this@descendantViews is ViewGroup) {
                for (i in 0 until childCount) {
                    yieldAll(getChildAt(i).descendantViews)
                }
            }
        }

    fun <T> createLazy(
        mode: LazyThreadSafetyMode,
        initializer: () -> T
    ): Lazy<T> = when (mode) {
        LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazy(initializer)
        // Both non-synchronized branches return the lazy with its initializer set and its
        // cachedValue holding UninitializedValue.
        LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazy<T>().apply {
            this.initializer = initializer
            cachedValue = UninitializedValue
        }
        LazyThreadSafetyMode.NONE -> NotThreadSafeLazy<T>().apply {
            this.initializer = initializer
            cachedValue = UninitializedValue
        }
    }

    fun <T> createLazyDefault(initializer: () -> T): Lazy<T> = SynchronizedLazy(initializer)

    // Writes the bytes of value from index s (most significant first) up to e as two hex chars each.
    fun writeBits(
        value: Long,
        out: ByteArray,
        bp: Int,
        s: Int,
        e: Int
    ) {
        // Bytes are numbered from the most significant (0) to the least (7). Index s maps to shift
        // i and e maps to last, which makes the written range bytes s through e-1. For example,
        // s=6 and e=8 write bytes 1 and then 0, four characters in all. When e <= s, nothing is
        // written.
        var i = 7 - s
        val last = 8 - e
        var bp = bp
        if (last > i) {
            return
        }
        while (true) {
            // Each table entry packs two characters: the upper 8 bits are written first, then the
            // low 8 bits.
            out[bp++] = (HexDigits.byteToHexChars[(((value shr (i shl 3)) and 0xFF).toInt())].toLong() shr 8).toByte()
            out[bp++] = HexDigits.byteToHexChars[(((value shr (i shl 3)) and 0xFF).toInt())].toByte()
            if (i == last) {
                return
            }
            --i
        }
    }

    fun computeRotatedCorners(rect: zzf): List<Point?> {
        // zze is treated as degrees. zzc runs along the rotated x direction from (zza, zzb), and
        // zzd runs along the perpendicular.
        val rad = Math.toRadians(rect.zze.toDouble())
        val sin = sin(rad)
        val cos = cos(rad)

        val x0 = rect.zza
        val y0 = rect.zzb

        val topRight = Point((x0 + rect.zzc * cos).toInt(), (y0 + rect.zzc * sin).toInt())
        // With zze=90, origin (0,0), zzc=10 and zzd=5, the corners are (0,0), (0,10), (-5,10) and
        // (-5,0). toInt truncates toward zero.
        val bottomRight = Point((topRight.x - rect.zzd * sin).toInt(), (topRight.y + rect.zzd * cos).toInt())
        // The fourth corner shifts the origin by the same offset as from topRight to bottomRight,
        // which closes the parallelogram.
        val bottomLeft = Point(bottomRight.x - topRight.x + x0, bottomRight.y - topRight.y + y0)

        return listOf(Point(x0, y0), topRight, bottomRight, bottomLeft)
    }
}
