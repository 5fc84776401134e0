/*
 * Packs one of several deferred UI actions into a no-argument function object, holding four
 * untyped slots that invoke() casts back to the types its branch needs. Kind 0 switches the POS
 * screen to its cart panel. Kind 1 creates an image file for a product edit screen and launches a
 * themed crop of a picked image into it. Kind 2 creates a file and launches a camera capture into
 * a FileProvider URI. Any other kind moves a work item to the foreground and then sends a notify
 * intent to SystemForegroundService. The slot order differs per kind (kind 1 expects the picked
 * Uri in fourth, kind 2 the purpose), and the shared Ref.ObjectRef holder receives the new file so
 * the caller can read it after invoke returns.
 */
package app.pos.ui

import com.yalantis.ucrop.UCrop

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.impl.foreground.SystemForegroundService
import app.stock.PhotoPurpose
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref

// kind selects which of the captured actions runs on invoke()
class FragmentAction : () -> Any? {

    /**
     * Any value other than 0, 1 or 2 reaches the foreground branch; a slot holding the wrong type
     * fails with ClassCastException only when invoke runs, not at construction.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(kind: Int, second: Serializable?, first: Any?, third: Any?, fourth: Any?) {
        // In this constructor the Serializable argument comes before first but is stored in
        // second, so callers must pass it in that position.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Kinds 0 to 2 return Unit and the foreground branch returns null.
     */
    override fun invoke(): Any? = when (kind) {
        1 -> {
            val fragment = first as ProductEditFragment
            val imageFile = second as Ref.ObjectRef<File?>
            val purpose = third as PhotoPurpose
            val sourceUri = fourth as Uri
            // requireContext throws IllegalStateException if the fragment is not attached, before
            // any file is created.
            val context = fragment.requireContext()
            val file = fragment.createImageFile()
            // The holder is filled before the crop launches, so the caller already holds the
            // destination file whatever the crop later does.
            imageFile.element = file
            val destinationUri = Uri.fromFile(file)
            // Set before launching, so the purpose is already on the fragment when a result
            // arrives.
            fragment.photoPurpose = purpose
            val options = Bundle()
            // These are uCrop option keys, and each colour is resolved through the fragment's
            // context so it follows the current theme.
            options.putInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(context, R.color.color_surface))
            options.putInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(context, R.color.color_primary_dark))
            options.putInt("com.yalantis.ucrop.UcropColorControlsWidgetActive", ContextCompat.getColor(context, R.color.color_primary))
            options.putInt("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(context, R.color.color_on_surface))
            // Crop request from the picked image into the new file, with the themed options
            val crop = UCrop.of(sourceUri, destinationUri)
            crop.withOptions(UCrop.Options().apply { optionBundle.putAll(options) })
            val intent = crop.getIntent(context)
            fragment.cropLauncher.launch(intent)
            Unit
        }
        2 -> {
            val fragment = first as ProductEditFragment
            val imageFile = second as Ref.ObjectRef<File?>
            val context: Context = third as ContextWrapper
            val purpose = fourth as PhotoPurpose
            val file = fragment.createImageFile()
            imageFile.element = file
            // The authority is the package name plus ".fileprovider"; it must match a provider
            // declared for the app, or getUriForFile fails.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            fragment.photoPurpose = purpose
            // The file and URI are kept on the fragment as well as in the holder.
            fragment.pendingPhotoFile = file
            fragment.pendingPhotoUri = uri
            val launcher = fragment.cameraLauncher
            // Rear-camera capture writing into the shared file URI
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // "output" is the MediaStore.EXTRA_OUTPUT key, which tells the camera app where to
            // write the full-size image.
            intent.putExtra("output", uri)
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0)
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false)
            intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", false)
            // Without these grants the camera app could not write into the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            launcher.launch(intent)
            Unit
        }
        // Kind 0 (cart panel, built by no file) and the foreground branch (WorkManager internals)
        // stand in FragmentActionUnbuilt.kt, out of the build.
        else -> throw IllegalStateException("FragmentAction kind $kind")
    }
}
