/*
 * Replacement for uCrop (com.yalantis:ucrop), which no registry here serves. Only the members the
 * app calls: UCrop.of(source, destination) with aspect ratio, maximum size and options, building
 * the Intent that starts UCropActivity; UCrop.Options as a Bundle of the same keys the library uses.
 * The crop itself is done by UCropActivity (this folder).
 */
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {

    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withMaxResultSize(width: Int, height: Int): UCrop = apply {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
    }

    fun withOptions(options: Options): UCrop = apply { extras.putAll(options.optionBundle) }

    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java).putExtras(extras)

    /**
     * UCropActivity reads only the compression format and quality among these keys, so the
     * colours, title, hidden controls and free-style flag have no effect, unlike the library's
     * interactive crop screen.
     */
    class Options {
        val optionBundle = Bundle()

        fun setToolbarColor(color: Int) = optionBundle.putInt("$PREFIX.ToolbarColor", color)
        fun setStatusBarColor(color: Int) = optionBundle.putInt("$PREFIX.StatusBarColor", color)
        fun setActiveControlsWidgetColor(color: Int) = optionBundle.putInt("$PREFIX.UcropColorControlsWidgetActive", color)
        fun setToolbarWidgetColor(color: Int) = optionBundle.putInt("$PREFIX.UcropToolbarWidgetColor", color)
        fun setToolbarTitle(title: String?) = optionBundle.putString("$PREFIX.UcropToolbarTitleText", title)
        fun setCompressionFormat(format: Bitmap.CompressFormat) = optionBundle.putString("$PREFIX.CompressionFormatName", format.name)
        fun setCompressionQuality(quality: Int) = optionBundle.putInt("$PREFIX.CompressionQuality", quality)
        fun setHideBottomControls(hide: Boolean) = optionBundle.putBoolean("$PREFIX.HideBottomControls", hide)
        fun setFreeStyleCropEnabled(enabled: Boolean) = optionBundle.putBoolean("$PREFIX.FreeStyleCrop", enabled)
    }

    companion object {
        const val PREFIX = "com.yalantis.ucrop"
        const val EXTRA_INPUT_URI = "$PREFIX.InputUri"
        const val EXTRA_OUTPUT_URI = "$PREFIX.OutputUri"
        const val EXTRA_ASPECT_RATIO_X = "$PREFIX.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "$PREFIX.AspectRatioY"
        const val EXTRA_MAX_SIZE_X = "$PREFIX.MaxSizeX"
        const val EXTRA_MAX_SIZE_Y = "$PREFIX.MaxSizeY"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)
    }
}
