/*
 * Converts a data value into another form, with the conversion chosen by the type code given at
 * construction. Code 0 wraps a byte array in a ByteBuffer, 1 turns a file-style Uri into a File, 2
 * turns an HttpUrl into its string, 3 turns an integer resource id into an android.resource Uri, 4 rewrites
 * a name-based android.resource Uri into an id-based one, and any other code parses a string into
 * a Uri.
 */
package app.uri

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import app.image3.isAndroidAssetUri
import coil.request.Options
import java.io.File
import java.nio.ByteBuffer
import okhttp3.HttpUrl

class UriMapper(private val type: Int) {
    fun map(data: Any, options: Options): Any? = when (type) {
        0 -> ByteBuffer.wrap(data as ByteArray)
        1 -> {
            val uri = data as Uri
            if (isAndroidAssetUri(uri) || (!(uri.scheme == null || uri.scheme == "file") || !uri.path.orEmpty().startsWith('/')) || uri.pathSegments.firstOrNull() == null) null else if (uri.scheme == "file") uri.path?.let { File(it) } else File(uri.toString())
        }
        2 -> (data as HttpUrl).toString()
        3 -> {
            val intValue = (data as Number).toInt()
            val context = options.context
            try {
                // A missing resource throws NotFoundException, which the catch turns into null.
                if (context.resources.getResourceEntryName(intValue) == null) null
                else Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$intValue")
            } catch (e: Resources.NotFoundException) { null }
        }
        4 -> {
            val uri = data as Uri
            if (uri.scheme != ContentResolver.SCHEME_ANDROID_RESOURCE || !(uri.authority.isNullOrBlank().not()) || uri.pathSegments.size != 2) null else {
                val orEmpty = uri.authority.orEmpty()
                val identifier = options.context.packageManager.getResourcesForApplication(orEmpty).getIdentifier(uri.pathSegments[1], uri.pathSegments[0], orEmpty)
                // A zero identifier means the name was not found, so this throws instead of
                // returning null.
                if (identifier == 0) error("Invalid android.resource URI: $uri") else Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$orEmpty/$identifier")
            }
        }
        else -> Uri.parse(data as String)
    }
}
