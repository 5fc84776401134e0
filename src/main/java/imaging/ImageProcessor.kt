/*
 * Prepares a picked image for storage. applyExifRotation reads the orientation tag through the
 * content resolver and returns an upright bitmap. compressToFile writes a bitmap to a file,
 * lowering WebP quality and then the bitmap size until the file fits within 120 KB. Both
 * compression stages share writeAtQuality and isWithinLimit. compressToFile does not rotate
 * anything, so orientation must already be applied to the bitmap it receives.
 */
package imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import java.io.File
import java.io.InputStream

class ImageProcessor(val context: Context) {
    companion object {
        /**
         * Equals 122880 bytes. isWithinLimit also requires at least one byte, so an empty file
         * never counts as fitting.
         */
        private const val TARGET_MAX_FILE_SIZE_BYTES = 120 * 1024L // 120KB
        /**
         * Tried in this order on the full-size bitmap; the shrinking loop reuses only the last
         * three.
         */
        val QUALITY_LEVELS = listOf(82, 65, 45, 30)
    }

    fun openInputStream(uri: Uri): InputStream {
        // A null stream from the resolver becomes an IllegalArgumentException naming the URI. The
        // caller must close the returned stream.
        return context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open input stream for URI: $uri")
    }

    fun applyExifRotation(uri: Uri, bitmap: Bitmap): Bitmap {
        // A missing stream or any exception while reading falls back to normal orientation. That
        // reaches the else branch, which returns the input bitmap itself rather than a copy.
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }

        val rotateMatrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateMatrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateMatrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateMatrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> rotateMatrix.preScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> rotateMatrix.preScale(1f, -1f)
            // Transpose is a 90° rotation followed by a horizontal mirror; transverse does the
            // same with 270°.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                rotateMatrix.setRotate(90f)
                rotateMatrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                rotateMatrix.setRotate(270f)
                rotateMatrix.postScale(-1f, 1f)
            }
            else -> return bitmap
        }

        // Applies the matrix over the whole bitmap with filtering. The input bitmap is left for
        // the caller to manage.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotateMatrix, true)
    }

    fun compressToFile(bitmap: Bitmap, destination: File) {
        // WEBP_LOSSY exists from API 30; older devices use the plain WEBP constant.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSY
        } else {
            Bitmap.CompressFormat.WEBP
        }

        // Holds only the scaled copies made below. The finally block recycles them on every exit,
        // including early returns, and never touches the caller's bitmap.
        val generatedBitmaps = mutableListOf<Bitmap>()
        try {
            for (quality in QUALITY_LEVELS) {
                writeAtQuality(bitmap, format, quality, destination)
                if (isWithinLimit(destination)) return
            }

            // Still too large: shrink the bitmap step by step and retry the lower qualities
            var currentBitmap = bitmap
            // Example: a 1000-pixel-wide image that stays too large shrinks to 750, 562, 421, 315,
            // 236 and then 200, where the next pass breaks. The file then keeps the last
            // quality-30 attempt.
            while (destination.length() > TARGET_MAX_FILE_SIZE_BYTES) {
                if (currentBitmap.width <= 200) break
                val nextWidth = (currentBitmap.width * 0.75).toInt().coerceAtLeast(200)
                if (nextWidth == currentBitmap.width) break
                val nextHeight = (currentBitmap.height.toLong() * nextWidth / currentBitmap.width).toInt().coerceAtLeast(1)
                val next = Bitmap.createScaledBitmap(currentBitmap, nextWidth, nextHeight, true)
                // createScaledBitmap can return its input when the size is unchanged, so that
                // object is kept out of the recycle list.
                if (next != currentBitmap && next != bitmap) {
                    generatedBitmaps.add(next)
                }
                currentBitmap = next
                for (quality in listOf(65, 45, 30)) {
                    writeAtQuality(currentBitmap, format, quality, destination)
                    if (isWithinLimit(destination)) return
                }
            }
        } finally {
            for (temp in generatedBitmaps) temp.recycle()
        }
    }

    /**
     * Opening the output stream truncates the file, so each attempt replaces the previous one. If
     * compress reports failure or nothing was written, the file is reopened and filled with JPEG
     * at the same quality.
     */
    private fun writeAtQuality(source: Bitmap, format: Bitmap.CompressFormat, quality: Int, destination: File) {
        destination.outputStream().use { stream ->
            // Fall back to JPEG when the preferred format writes nothing
            if (!source.compress(format, quality, stream) || destination.length() == 0L) {
                destination.outputStream().use { jpegStream -> source.compress(Bitmap.CompressFormat.JPEG, quality, jpegStream) }
            }
        }
    }

    private fun isWithinLimit(destination: File): Boolean {
        return destination.length() in 1..TARGET_MAX_FILE_SIZE_BYTES
    }
}
