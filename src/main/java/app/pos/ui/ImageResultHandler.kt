/*
 * Routes four kinds of activity results for a category edit sheet, picking the branch from the
 * type given at construction: a boolean permission answer, a gallery Uri, a camera capture, or a
 * uCrop crop result. The camera and gallery branches build a square uCrop request into a fresh
 * file from the sheet, and the crop branch hands the cropped output to a background task. The
 * sheet's pendingPhotoFile and pendingPhotoUri hold the camera capture. They are set before the
 * camera runs and are cleared once its result or the later crop result comes back.
 */
package app.pos.ui

import android.app.Activity
import android.content.ContextWrapper
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.auth.CoroutineTasks
import app.receivers.TablePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ImageResultHandler(val fragment: CategoryEditSheet, val type: Int) : ActivityResultCallback<Any?> {

    override fun onActivityResult(o: Any?) {
        when (type) {
            0 -> {
                val rawResult = o as ActivityResult
                
                // The capture file is deleted and the pending state cleared before the result code
                // is checked, so a cancelled or failed crop still leaves no stray file behind.
                fragment.pendingPhotoFile?.delete()
                fragment.pendingPhotoFile = null
                fragment.pendingPhotoUri = null

                if (rawResult.resultCode != Activity.RESULT_OK) return
                val data = rawResult.data ?: return
                val outputUri = data.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                val outputPath = outputUri?.path
                
                // The flag is set and the background task started only when uCrop returned an
                // output Uri with a file path; otherwise nothing happens.
                if (outputUri != null && outputPath != null) {
                    fragment.pendingPresetFlag = true
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = CoroutineTasks(outputPath, fragment, outputUri, null, 15))
                }
            }
            1 -> {
                val cameraResult = o as ActivityResult
                val photoUri = fragment.pendingPhotoUri
                val tempFile = fragment.pendingPhotoFile

                // A capture needs both pending values set; if either is missing, the else branch
                // treats it like a cancel.
                if (cameraResult.resultCode == Activity.RESULT_OK && photoUri != null && tempFile != null) {
                    val ctx = fragment.context ?: return
                    val wrapper = ctx as ContextWrapper
                    var cropFile: File? = null
                    try {
                        cropFile = fragment.createImageFile()
                        val preset = TablePreferences.of(photoUri, Uri.fromFile(cropFile))
                        val options = preset.optionsBundle as Bundle
                        options.putFloat("com.yalantis.ucrop.AspectRatioX", 1f)
                        options.putFloat("com.yalantis.ucrop.AspectRatioY", 1f)
                        
                        // On success the capture file and Uri stay set, so a later type 0 result
                        // can delete and clear them.
                        fragment.cameraPermissionLauncher.launch(preset.intentFor(wrapper))
                    } catch (e: Throwable) {
                        // Each delete is wrapped in runCatching so a failed delete cannot stop the
                        // state reset and toast that follow.
                        runCatching { cropFile?.delete() }
                        runCatching { tempFile.delete() }
                        fragment.pendingPhotoFile = null
                        fragment.pendingPhotoUri = null
                        fragment.context?.let { Toast.makeText(it, "Unable to open image editor. Please try again.", Toast.LENGTH_SHORT).show() }
                    }
                } else {
                    runCatching { tempFile?.delete() }
                    fragment.pendingPhotoFile = null
                    fragment.pendingPhotoUri = null
                }
            }
            2 -> {
                val galleryUri = o as Uri?
                if (galleryUri == null) return
                val ctx = fragment.context ?: return
                val wrapper = ctx as ContextWrapper
                var cropFile: File? = null
                try {
                    cropFile = fragment.createImageFile()
                    val preset = TablePreferences.of(galleryUri, Uri.fromFile(cropFile))
                    val options = preset.optionsBundle as Bundle
                    options.putFloat("com.yalantis.ucrop.AspectRatioX", 1f)
                    options.putFloat("com.yalantis.ucrop.AspectRatioY", 1f)
                    
                    fragment.cameraPermissionLauncher.launch(preset.intentFor(wrapper))
                } catch (e: Throwable) {
                    runCatching { cropFile?.delete() }
                    fragment.context?.let { Toast.makeText(it, "Unable to open image editor. Please try again.", Toast.LENGTH_SHORT).show() }
                }
            }
            else -> {
                // True starts the camera; false falls back to the gallery picker.
                if (o as Boolean) {
                    fragment.launchCamera()
                } else {
                    fragment.openGalleryFallback()
                }
            }
        }
    }
}
