/*
 * Replacement for uCrop's crop screen: with no interactive cropper here, it crops the source image
 * to the requested aspect ratio around its centre, scales it down to the maximum size, writes it to
 * the output Uri in the requested format and returns RESULT_OK with the output Uri, as the library
 * does. An unreadable source or an unwritable destination ends with RESULT_CANCELED.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        @Suppress("DEPRECATION")
        val source = extras.getParcelable<Uri>(UCrop.EXTRA_INPUT_URI)
        @Suppress("DEPRECATION")
        val destination = extras.getParcelable<Uri>(UCrop.EXTRA_OUTPUT_URI)
        val written = runCatching {
            val bitmap = contentResolver.openInputStream(source!!).use { BitmapFactory.decodeStream(it) }!!
            val cropped = scale(cropToRatio(bitmap, extras), extras)
            val format = runCatching {
                Bitmap.CompressFormat.valueOf(extras.getString("${UCrop.PREFIX}.CompressionFormatName") ?: "JPEG")
            }.getOrDefault(Bitmap.CompressFormat.JPEG)
            contentResolver.openOutputStream(destination!!).use { out ->
                cropped.compress(format, extras.getInt("${UCrop.PREFIX}.CompressionQuality", 90), out!!)
            }
        }.getOrDefault(false)
        if (written) {
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun cropToRatio(bitmap: Bitmap, extras: Bundle): Bitmap {
        val rx = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ry = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        if (rx <= 0f || ry <= 0f) return bitmap
        var width = bitmap.width
        var height = (width * ry / rx).toInt()
        if (height > bitmap.height) {
            height = bitmap.height
            width = (height * rx / ry).toInt()
        }
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    private fun scale(bitmap: Bitmap, extras: Bundle): Bitmap {
        val maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0)
        if (maxX <= 0 || maxY <= 0 || (bitmap.width <= maxX && bitmap.height <= maxY)) return bitmap
        val factor = minOf(maxX.toFloat() / bitmap.width, maxY.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1), true)
    }
}
