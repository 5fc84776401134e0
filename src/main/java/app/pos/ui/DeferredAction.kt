/*
 * Runs one of three deferred jobs chosen by kind, casting target, payload and extra to the types
 * that job expects. Kind 0 creates a temporary JPEG in the cache, exposes it through a
 * FileProvider URI and launches the camera from CategoryEditSheet. Kind 1 creates a crop output
 * file and launches uCrop from ProductEditFragment. Any other kind looks up a WorkSpec by UUID and
 * stores a WorkProgress row inside a try block whose finally call always runs. A cast throws
 * ClassCastException when the arguments do not match the kind.
 */
package app.pos.ui

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkProgress
import androidx.work.impl.model.WorkSpec
import app.stock.PhotoPurpose
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.Serializable
import java.util.UUID
import kotlin.jvm.internal.Ref
import androidx.work.Data
import androidx.work.Logger
import androidx.work.impl.utils.WorkProgressUpdater

/**
 * Deferred work chosen by [kind]: 0 starts the camera for a category photo,
 * 1 opens the crop screen for a product image, anything else records worker progress.
 */
internal class DeferredAction(
    private val target: Any?,
    private val payload: Serializable?,
    private val extra: Any?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val context = target as ContextWrapper
                val photoRef = payload as Ref.ObjectRef<File?>
                val sheet = extra as CategoryEditSheet
                val dir = File(context.cacheDir, "category_photos")
                // Does nothing when the directory already exists; createTempFile below needs it to
                // be present.
                dir.mkdirs()
                // createTempFile gives each capture a unique name made of cat_tmp_, a random
                // number and .jpg, so earlier captures are not overwritten.
                val photoFile = File.createTempFile("cat_tmp_", ".jpg", dir)
                // Written into the shared box so code holding the same ObjectRef sees the file
                // after invoke returns.
                photoRef.element = photoFile
                // The camera app gets a content URI instead of a file path; the authority is the
                // package name plus .fileprovider.
                val photoUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    photoFile,
                )
                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                // "output" is the key of MediaStore.EXTRA_OUTPUT, which tells the camera to write
                // the full image to photoUri.
                intent.putExtra("output", photoUri)
                // Lets the camera app read and write the content URI it was given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Set before launch so the sheet already holds the file and URI when the camera
                // result comes back.
                sheet.cameraPhotoFile = photoFile
                sheet.cameraPhotoUri = photoUri
                sheet.cameraLauncher.launch(intent)
                return Unit
            }
            1 -> {
                val fragment = target as ProductEditFragment
                val cropRef = payload as Ref.ObjectRef<File?>
                val sourceUri = extra as Uri
                val context = fragment.requireContext()
                // The crop output goes to a fresh file, which is stored in cropRef and passed to
                // uCrop as a file URI.
                val cropFile = fragment.createImageFile()
                cropRef.element = cropFile
                val destinationUri = Uri.fromFile(cropFile)
                fragment.photoPurpose = PhotoPurpose.FRONT_NAME
                val options = UCrop.Options()
                options.setToolbarColor(ContextCompat.getColor(context, R.color.color_surface))
                options.setStatusBarColor(ContextCompat.getColor(context, R.color.color_primary_dark))
                options.setActiveControlsWidgetColor(ContextCompat.getColor(context, R.color.color_primary))
                options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.color_on_surface))
                val intent = UCrop.of(sourceUri, destinationUri).withOptions(options).getIntent(context)
                fragment.cropLauncher.launch(intent)
                return Unit
            }
            else -> {
                val updater = target as WorkProgressUpdater
                val id = payload as UUID
                val progress = extra as Data
                // The string form of the UUID is the key for both the WorkSpec lookup and the
                // stored WorkProgress.
                val id2 = id.toString()
                val tag = WorkProgressUpdater.TAG
                Logger.get().debug(tag, "Updating progress for $id ($progress)")
                val workDatabase: WorkDatabase = updater.a
                workDatabase.c()
                try {
                    // A missing WorkSpec makes error() throw IllegalStateException with this
                    // message; the catch below logs it and rethrows it.
                    val workSpec: WorkSpec = workDatabase.B().u(id2)
                        ?: error("Calls to setProgressAsync() must complete before a " +
                            "ListenableWorker signals completion of work by returning an " +
                            "instance of Result.")
                    if (workSpec.b == 2) {
                        // Progress is written only when this state check passes; otherwise nothing
                        // is stored and the message is only logged.
                        workDatabase.A().j(WorkProgress(id2, progress))
                    } else {
                        Logger.get().h(
                            tag,
                            "Ignoring setProgressAsync(...). " +
                                "WorkSpec ($id2) is not in a RUNNING state.",
                        )
                    }
                    // Reached only when the lookup and the optional write did not throw.
                    workDatabase.u()
                } catch (e: Throwable) {
                    Logger.get().d(tag, "Error updating Worker progress", e)
                    // Rethrown so the caller still sees the failure after it has been logged.
                    throw e
                } finally {
                    // Runs whether the block succeeded or threw, pairing with the call made before
                    // try.
                    workDatabase.q()
                }
                // This branch returns null, while the two UI branches return Unit.
                return null
            }
        }
    }
}
