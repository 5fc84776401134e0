/*
 * Provides image helpers: bitmap configs chosen by API level, one shared empty header set, quiet
 * closing, one tag-stored object per view, MIME lookup from a path's extension, asset-URI
 * detection and a dimension picker. The functions don't depend on each other, and only
 * getRequestManager keeps state, in a view tag.
 */
@file:JvmName("ImageUtils")

package app.image3

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import app.helpers.AppHelpers
import com.oblelin.pos.R
import h4.w_2
import okhttp3.Headers
import java.io.Closeable

@JvmField
val SUPPORTED_CONFIGS: Array<Bitmap.Config> = if (Build.VERSION.SDK_INT >= 26) {
    arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)
} else {
    arrayOf(Bitmap.Config.ARGB_8888)
}

@JvmField
val DEFAULT_CONFIG: Bitmap.Config =
    if (Build.VERSION.SDK_INT >= 26) Bitmap.Config.HARDWARE else Bitmap.Config.ARGB_8888

@JvmField
val EMPTY_HEADERS: Headers = Headers.Builder().build()

/**
 * Only checked exceptions from close() are swallowed, and a RuntimeException is thrown again.
 */
fun closeQuietly(closeable: Closeable) {
    try {
        closeable.close()
    } catch (e: RuntimeException) {
        throw e
    } catch (_: Exception) {
    }
}

/**
 * Reads the tag without locking first. On a miss it locks the view and checks again, so only one
 * w_2 is created, registered as attach-state listener and stored for each view.
 */
fun View.getRequestManager(): w_2 =
    getTag(R.id.coil_request_manager) as? w_2 ?: synchronized(this) {
        getTag(R.id.coil_request_manager) as? w_2 ?: w_2(this).also {
            addOnAttachStateChangeListener(it)
            setTag(R.id.coil_request_manager, it)
        }
    }

fun getMimeType(map: MimeTypeMap, str: String?): String? {
    if (str == null || str.isBlank()) {
        return null
    }
    // Example: "a/b/photo.JPG?x=1#top" drops the fragment, then the query, keeps "photo.JPG" after
    // the last '/', and looks up "JPG". A name with no dot looks up an empty extension.
    val substringBefore = str.substringBefore('#').substringBefore('?')
    return map.getMimeTypeFromExtension(
        substringBefore.substringAfterLast('/', substringBefore).substringAfterLast('.', "")
    )
}

fun isAndroidAssetUri(uri: Uri): Boolean {
    return uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"
}

fun AppHelpers.getDimensionFor(scale: coil.size.Scale): Int {
    // A Dimension.Pixels receiver returns its own px. Otherwise ordinal 0 gives Int.MIN_VALUE, 1 gives
    // Int.MAX_VALUE, and any other ordinal throws.
    return if (this is coil.size.Dimension.Pixels) this.px else when (scale.ordinal) {
        0 -> Integer.MIN_VALUE
        1 -> Integer.MAX_VALUE
        else -> throw NoWhenBranchMatchedException()
    }
}
