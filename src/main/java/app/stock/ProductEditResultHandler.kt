/*
 * Routes activity results for the product editor by mode. Mode 0 handles a finished crop, 1
 * finishes a pending capture stored on the fragment, 2 opens the editor for a chosen image, 3
 * answers a camera permission request, and any other mode imports an image. Each mode casts the
 * result to the type its launcher delivers, so each handler must be registered with the matching
 * launcher. Temporary files are deleted whenever a capture is cancelled or the editor cannot be
 * opened.
 */
package app.stock

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.helpers.AppHelpers.loadProductImage
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

class ProductEditResultHandler<O>(private val fragment: ProductEditFragment, private val mode: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(p0: O) {
        when (mode) {
            0 -> {
                val result = p0 as ActivityResult
                val purpose = fragment.photoPurpose
                if (result.resultCode == Activity.RESULT_OK) {
                    // The cropped image's location is read from the crop library's output extra;
                    // if it is missing, the result is ignored.
                    val out = result.data?.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                    if (out != null) {
                        // Only the front photo updates the stored image path and the preview at
                        // once and then runs OCR on the crop; other purposes go through
                        // applyCroppedPhoto.
                        if (purpose == PhotoPurpose.FRONT_NAME) {
                            val f = File(out.path!!)
                            fragment.currentImagePath = f.absolutePath
                            fragment.view?.findViewById<ImageView>(R.id.product_photo_preview)?.let { loadProductImage(it, fragment.currentImagePath, false) }
                            fragment.viewLifecycleOwner.lifecycleScope.launch { runOcrOnCrop(fragment, out, purpose, f) }
                        } else {
                            fragment.viewLifecycleOwner.lifecycleScope.launch { applyCroppedPhoto(fragment, out, purpose) }
                        }
                    }
                }
            }
            1 -> {
                val result = p0 as ActivityResult
                val pending = fragment.pendingPhotoUri
                val pendingFile = fragment.pendingPhotoFile
                val purpose = fragment.photoPurpose
                // The pending capture is cleared before the result is checked, so a later result
                // cannot reuse it.
                fragment.pendingPhotoUri = null
                fragment.pendingPhotoFile = null
                if (result.resultCode == Activity.RESULT_OK && pending != null && pendingFile != null) {
                    // The editor records its temporary file here so it can be removed if opening fails
                    val editFile = Ref.ObjectRef<File?>()
                    // If opening the editor fails, the editor's temporary file and the captured
                    // file are both deleted and a toast is shown; deletion errors are ignored.
                    runCatching { openImageEditor(fragment, purpose, pending, editFile) }
                        .onFailure { editFile.element?.runCatching { delete() }?.getOrElse {}; pendingFile.runCatching { delete() }.getOrElse { }
                            fragment.context?.let { Toast.makeText(it, "Unable to open image editor. Please try again.", Toast.LENGTH_SHORT).show() }
                        }
                } else { pendingFile?.runCatching { delete() }?.getOrElse { } }
            }
            2 -> {
                val pending = p0 as Uri?
                if (pending != null) {
                    // The editor records its temporary file here so it can be removed if opening fails
                    val editFile = Ref.ObjectRef<File?>()
                    runCatching { openImageEditor(fragment, pending, editFile) }
                        .onFailure { editFile.element?.runCatching { delete() }?.getOrElse {}; fragment.context?.let { Toast.makeText(it, "Unable to open image editor. Please try again.", Toast.LENGTH_SHORT).show() } }
                }
            }
            3 -> {
                val granted = p0 as Boolean
                // With no stored purpose the front photo is assumed, and the purpose is cleared so
                // it applies to one request only.
                val pending = fragment.capturePurpose ?: PhotoPurpose.FRONT_NAME
                fragment.capturePurpose = null
                // A denied permission falls back to the image picker instead of the camera.
                if (granted) fragment.capturePhoto(pending) else fragment.openGalleryFallback()
            }
            else -> {
                val uri = p0 as Uri?
                if (uri != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    // The import runs on the IO dispatcher in the view-model scope, so it is not
                    // tied to the fragment's view lifecycle.
                    viewModel.viewModelScope.launch(Dispatchers.IO) { importProductImage(context, uri, viewModel) }
                }
            }
        }
    }
}
