/*
 * Looks up a shop's Firestore document by id and turns its fields into a ShopLicense through parseShopLicense.
 * Every read first calls getFirestore, which throws when no Firebase app is initialized.
 * fetchShopData wraps each read in runCatching, so that exception counts as "not found" and leads
 * to the next path.
 */
package app.remote

import android.content.Context
import app.coroutine.parseShopLicense
import app.model.ShopLicense
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class RemoteShopFetcher(val context: Context) {

    fun getFirestore(): FirebaseFirestore {
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    /**
     * Tries to fetch shop data from shops/{shopId}/license/main first,
     * then falls back to merchants/{shopId}.
     * Returns the license read from the document, or null if not found.
     */
    suspend fun fetchShopData(shopId: String): ShopLicense? {
        // Try license path first
        val licenseDoc = runCatching {
            getFirestore().collection("shops").document(shopId)
                .collection("license").document("main").get().await()
        }.getOrNull()
        licenseDoc?.data?.let { data ->
            return parseShopLicense(shopId, data)
        }

        // Fallback to merchant path
        val merchantDoc = runCatching {
            getFirestore().collection("merchants").document(shopId).get().await()
        }.getOrNull()
        // A failed merchant read also ends here, so a null result means either no document or an
        // error, and callers cannot tell which.
        val data = merchantDoc?.data ?: return null
        return parseShopLicense(shopId, data)
    }
}
