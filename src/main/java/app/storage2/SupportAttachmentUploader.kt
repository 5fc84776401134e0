/*
 * Uploads a support attachment into its ticket's folder in the default Firebase Storage bucket and
 * returns the download URL, failing first with IllegalStateException when no FirebaseApp is
 * initialized.
 */
package app.storage2

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.tasks.await
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import java.util.UUID

/**
 * Uploads support ticket attachments to Firebase Storage.
 *
 * Path: `support_attachments/{ticketId}/{uuid}.jpg`
 */
class SupportAttachmentUploader(val context: Context) {

  /**
   * Uploads a support attachment image and returns its download URL.
   *
   * @param ticketId the ID of the support ticket that owns this attachment.
   * @param uri the local URI of the image file to upload.
   * @return the download URL as a String.
   */
  suspend fun uploadSupportAttachment(ticketId: String, uri: Uri): String {
    val app = FirebaseApp.getApps(context)
    if (app.isEmpty()) {
      throw IllegalStateException("Firebase is not configured.")
    }
    val storage = FirebaseStorage.getInstance()
    // A random UUID file name lets one ticket hold many attachments without one upload overwriting
    // another.
    val uuid = UUID.randomUUID()
    val storageRef = storage.reference.child("support_attachments/$ticketId/$uuid.jpg")
    // The upload must finish before the URL is fetched.
    storageRef.putFile(uri).await()
    val downloadUrl = storageRef.downloadUrl.await()
    return downloadUrl.toString()
  }
}
