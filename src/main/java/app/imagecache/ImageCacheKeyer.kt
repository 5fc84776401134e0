/*
 * Builds image cache keys from a Uri's string form, adding a theme suffix only for resource URIs.
 */
package app.imagecache

import android.net.Uri
import app.imageload.ImageLoadResult

class ImageCacheKeyer : CacheKeyer {
    override fun keyFor(data: Any, result: ImageLoadResult): String {
        // The data must be a Uri; any other type fails the cast.
        val uri = data as Uri
        if (uri.scheme == "android.resource") {
            // Resource URIs are keyed per night-mode bits, since the resource may differ by theme
            val sb = StringBuilder()
            sb.append(uri.toString())
            sb.append("-")
            val nightMode = result.context.resources.configuration.uiMode and 48
            sb.append(nightMode)
            return sb.toString()
        }
        return uri.toString()
    }
}
