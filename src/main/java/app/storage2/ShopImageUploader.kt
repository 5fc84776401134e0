/*
 * Uploads shop images from local URIs to the default Firebase Storage bucket and returns each
 * object's download URL as a string. Every upload first calls getStorage, which fails fast when no
 * FirebaseApp is initialized, then awaits the upload before asking for the URL. Logo and product
 * paths are fixed per shop or product, so uploading again replaces the earlier object, while
 * category icons carry a version in their file name.
 */
package app.storage2

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.tasks.await
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

/**
 * Uploads shop-related images to Firebase Storage.
 *
 * Paths:
 * - `shops/{shopId}/logo/logo.jpg` — shop logo
 * - `shops/{shopId}/products/{productId}/image.jpg` — primary product image
 * - `shops/{shopId}/categories/{categoryId}/icon_{version}.webp` — category icon (versioned)
 */
class ShopImageUploader(val context: Context) {

  /** Retrieves the FirebaseStorage instance. Throws if Firebase is not configured. */
  fun getStorage(): FirebaseStorage {
    // Checking the initialized apps first gives a clear IllegalStateException when Firebase has no
    // app.
    val app = FirebaseApp.getApps(context)
    if (app.isEmpty()) {
      throw IllegalStateException("Firebase is not configured.")
    }
    return FirebaseStorage.getInstance()
  }

  /**
   * Uploads a shop logo image and returns its download URL.
   *
   * @param shopId the ID of the shop.
   * @param uri the local URI of the image file to upload.
   * @return the download URL as a String.
   */
  suspend fun uploadShopLogo(shopId: String, uri: Uri): String {
    val storageRef = getStorage().reference.child("shops/$shopId/logo/logo.jpg")
    storageRef.putFile(uri).await()
    // The download URL is requested only after the upload task has been awaited, since the object
    // must exist for the URL to resolve.
    val downloadUrl = storageRef.downloadUrl.await()
    return downloadUrl.toString()
  }

  /**
   * Uploads a product image and returns its download URL.
   *
   * @param shopId the ID of the shop that owns the product.
   * @param productId the ID of the product.
   * @param uri the local URI of the image file to upload.
   * @return the download URL as a String.
   */
  suspend fun uploadProductImage(shopId: String, productId: String, uri: Uri): String {
    val storageRef =
      getStorage().reference.child("shops/$shopId/products/$productId/image.jpg")
    storageRef.putFile(uri).await()
    val downloadUrl = storageRef.downloadUrl.await()
    return downloadUrl.toString()
  }

  /**
   * Uploads a category icon with a version number as WebP and returns its download URL.
   *
   * Path pattern: `shops/{shopId}/categories/{categoryId}/icon_{version}.webp`
   *
   * @param shopId the ID of the shop that owns the category.
   * @param categoryId the ID of the category.
   * @param version version number included in the file name.
   * @param uri the local URI of the image file to upload.
   * @return the download URL as a String.
   */
  suspend fun uploadShopIcon(
    shopId: String,
    categoryId: String,
    version: Long,
    uri: Uri,
  ): String {
    val storageRef =
      getStorage().reference.child("shops/$shopId/categories/$categoryId/icon_$version.webp")
    // Only the icon sets its content type explicitly, matching the .webp extension; because each
    // version gets its own name, earlier icon versions stay in storage.
    val metadata = StorageMetadata.Builder().setContentType("image/webp").build()
    storageRef.putFile(uri, metadata).await()
    val downloadUrl = storageRef.downloadUrl.await()
    return downloadUrl.toString()
  }
}
