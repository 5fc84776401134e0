/*
 * Compresses a product image file on the IO dispatcher by passing the fragment's compression
 * engine the file's URI, 800 and the same file.
 */
package app.stock

import android.net.Uri
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ProductEditFragment.compressImageTo800(imageFile: File) {
    withContext(Dispatchers.IO) {
        try {
            val engine = imageCompressionEngine
            val uri = Uri.fromFile(imageFile)
            engine.compress(uri, 800, imageFile)
        } catch (exception: Exception) {
            // Failures are only printed, so the caller never sees an exception.
            exception.printStackTrace()
        }
    }
}
