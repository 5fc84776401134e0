/*
 * Handles both steps of choosing a store logo. StoreLogoPickHandler takes the picked Uri, rejects
 * files over the size limit and sends the image to the UCrop square cropper through the fragment's
 * cropLauncher. StoreLogoResultHandler takes the crop result, decodes it and scales it to at most
 * 512 px per side. It then saves the image as a JPEG under filesDir/logos and records its path on
 * the fragment. The fragment's logoUri is the shared state that links the saved file to the
 * preview and to StoreSettingsUpdater.
 */
package app.settings.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal class StoreLogoResultHandler(
    private val fragment: StoreProfileFragment
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // A cancelled or failed crop returns without touching the current logo.
        if (result.resultCode != Activity.RESULT_OK) return
        
        val data = result.data
        if (data != null) {
            // UCrop puts the cropped file's Uri in this extra. Without it, nothing happens.
            val resultUri = data.getParcelableExtra<android.net.Uri>("com.yalantis.ucrop.OutputUri")
            if (resultUri != null) {
                try {
                    // If the resolver gives no stream, the Uri's path is opened directly as a File
                    // when that file exists. If neither works, the result is dropped silently.
                    var inputStream = fragment.requireContext().contentResolver.openInputStream(resultUri)
                    if (inputStream == null) {
                        val tempFile = resultUri.path?.let { File(it) }
                        if (tempFile != null && tempFile.exists()) {
                            inputStream = FileInputStream(tempFile)
                        }
                    }
                    if (inputStream == null) return
                    
                    // An undecodable image gives null and also ends the handler without a message.
                    val originalBitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    if (originalBitmap == null) return
                    
                    // Only images larger than 512 on some side are scaled. The smaller of the two
                    // ratios is used so the aspect ratio holds: 1024x768 gives scale 0.5 and a
                    // 512x384 result.
                    val resizedBitmap = if (originalBitmap.width > 512 || originalBitmap.height > 512) {
                        val scale = minOf(
                            512f / originalBitmap.width.toFloat(),
                            512f / originalBitmap.height.toFloat()
                        )
                        Bitmap.createScaledBitmap(
                            originalBitmap,
                            (originalBitmap.width * scale).toInt(),
                            (originalBitmap.height * scale).toInt(),
                            true
                        )
                    } else {
                        originalBitmap
                    }
                    
                    val logoDir = File(fragment.requireContext().filesDir, "logos")
                    logoDir.mkdirs()
                    // Each save gets a new timestamped name, so earlier logo files stay in the
                    // folder and the new path always differs from the old one.
                    val timestamp = System.currentTimeMillis()
                    val logoFile = File(logoDir, "shop_logo_$timestamp.jpg")
                    
                    val outputStream = FileOutputStream(logoFile)
                    outputStream.use { stream ->
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    }
                    
                    // Both bitmaps are recycled only after compress has written the file. The
                    // reference check stops one object from being recycled twice when no scaling
                    // took place.
                    if (resizedBitmap != originalBitmap) {
                        resizedBitmap.recycle()
                    }
                    originalBitmap.recycle()
                    
                    // An absolute file path, not a content Uri, becomes logoUri. The preview below
                    // and StoreSettingsUpdater both read it.
                    fragment.logoUri = logoFile.absolutePath
                    
                    val ctx = fragment.requireContext()
                    try {
                        if (logoFile.exists()) {
                            val cacheDir = File(ctx.filesDir, "logos")
                            val cacheFile = File(cacheDir, "shop_logo_cached.jpg")
                            cacheFile.parentFile?.mkdirs()
                            // A copy under a fixed name is overwritten on every save. A failure
                            // here is ignored and does not undo the saved logo.
                            logoFile.copyTo(cacheFile, overwrite = true)
                        }
                    } catch (e: Exception) {
                        // Ignore cache copy error
                    }
                    
                    // The lookups use ?., so nothing is updated if the fragment has no view at
                    // this point.
                    fragment.view?.findViewById<ImageView>(R.id.image_shop_logo)?.let { imgView ->
                        PaymentUtils.loadShopLogo(imgView, fragment.logoUri)
                    }
                    fragment.view?.findViewById<View>(R.id.button_remove_logo)?.visibility = View.VISIBLE
                    
                } catch (e: Exception) {
                    // Any I/O or decoding exception ends in a short toast. Files written before
                    // the throw stay where they are.
                    e.printStackTrace()
                    Toast.makeText(fragment.requireContext(), "Failed to select image", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

internal class StoreLogoPickHandler(
    private val fragment: StoreProfileFragment
) : ActivityResultCallback<Uri?> {
    /**
     * A null Uri means the picker was closed without a choice.
     */
    override fun onActivityResult(uri: Uri?) {
        if (uri == null) return

        // If the descriptor cannot be opened or the read throws, size counts as 0, so the file
        // passes the check and goes on to cropping. An unknown size reported as -1 passes as well.
        val size = try {
            fragment.requireContext().contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L
        } catch (e: Exception) {
            0L
        }

        // Logos above 1 MB are rejected
        if (size > 1048576L) {
            Toast.makeText(fragment.requireContext(), R.string.logo_size_exceeded, Toast.LENGTH_SHORT).show()
        } else {
            // The crop is written to a timestamped file in cacheDir. UCrop returns this location
            // through the output Uri extra.
            val destinationUri = Uri.fromFile(
                File(fragment.requireContext().cacheDir, "cropped_logo_${System.currentTimeMillis()}.jpg")
            )
            val options = UCrop.Options().apply {
                setToolbarColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_surface))
                setStatusBarColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_primary_dark))
                setActiveControlsWidgetColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_primary))
                setToolbarWidgetColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_on_surface))
                setToolbarTitle(fragment.getString(R.string.crop_store_logo))
                setCompressionFormat(Bitmap.CompressFormat.JPEG)
                setCompressionQuality(90)
                setHideBottomControls(false)
                setFreeStyleCropEnabled(false)
            }
            // A fixed 1:1 ratio with free-style cropping off gives a square logo.
            // withMaxResultSize caps it at 512x512, the same limit the result handler applies
            // again.
            val intent = UCrop.of(uri, destinationUri)
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .getIntent(fragment.requireContext())
            fragment.cropLauncher.launch(intent)
        }
    }
}
