/*
 * Reads and writes shared product entries keyed by trimmed barcode. submitProduct and
 * fetchMasterProduct both get Firestore through firestore(), which throws when the context is null
 * or no FirebaseApp exists. Each wraps that call in runCatching, so the exception never reaches
 * the caller. Submissions merge into any existing document, and lookups map a document back into a
 * MasterProductEntity with defaults.
 */
package app.remote

import android.content.Context
import kotlinx.coroutines.tasks.await
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.withTimeout

/**
 * Global shared product catalog, stored at globalProductCatalog/{barcode}.
 *
 * No purchase price is written.
 */
class GlobalProductCatalog(val context: Context?) {

    fun firestore() = context?.takeIf { FirebaseApp.getApps(it).isNotEmpty() }
        ?.let { FirebaseFirestore.getInstance() }
        ?: throw IllegalStateException("Firebase is not configured.")

    /**
     * Submit a product to the global catalog.
     * Does NOT write purchase price — MRP contributions only.
     * Failures are ignored.
     */
    suspend fun submitProduct(
        barcode: String,
        name: String,
        brand: String,
        category: String,
        mrp: Double,
        measurementUnit: String
    ) {
        val cleanBarcode = barcode.trim()
        val cleanName = name.trim()
        // Short barcodes and blank names are dropped. For example, " 12345 " trims to five
        // characters, so nothing is written.
        if (cleanBarcode.length < 6 || cleanName.isBlank()) return
        // Barcodes starting with ITEM-, in any letter case, are never submitted.
        if (cleanBarcode.startsWith("ITEM-", ignoreCase = true)) return

        runCatching {
            val db = firestore()
            // Name is cut to 120 characters and brand and category to 60. A negative MRP becomes
            // 0.0, and a blank unit becomes UNIT.
            val productData = hashMapOf(
                "barcode" to cleanBarcode,
                "name" to cleanName.take(120),
                "brand" to brand.trim().take(60),
                "category" to category.trim().take(60),
                "mrp" to mrp.coerceAtLeast(0.0),
                "measurementUnit" to measurementUnit.trim().ifBlank { "UNIT" },
                "updatedAt" to System.currentTimeMillis(),
                "contributorCount" to com.google.firebase.firestore.FieldValue.increment(1)
            )

            // With SetOptions.merge, fields not in the map stay on an existing document.
            // FieldValue.increment adds one to contributorCount on every accepted submission.
            db.collection("globalProductCatalog")
                .document(cleanBarcode)
                .set(productData, SetOptions.merge())
                .await()
        }
    }

    /**
     * Look up a product by barcode in the global catalog.
     * Returns null if not found, on failure or after a timeout.
     */
    suspend fun fetchMasterProduct(barcode: String): MasterProductEntity? {
        val cleanBarcode = barcode.trim()
        if (cleanBarcode.length < 6) return null

        return runCatching {
            // The 2.5-second limit covers both obtaining Firestore and the read. A timeout or
            // missing Firebase ends up as null through getOrNull.
            withTimeout(2_500) {
                val db = firestore()
                val doc = db.collection("globalProductCatalog")
                    .document(cleanBarcode)
                    .get()
                    .await()

                // return@withTimeout leaves only the lambda, so a missing document becomes a null
                // result.
                if (!doc.exists()) return@withTimeout null

                MasterProductEntity(
                    barcode = doc.getString("barcode") ?: cleanBarcode,
                    name = doc.getString("name").orEmpty(),
                    brand = doc.getString("brand").orEmpty(),
                    category = doc.getString("category").orEmpty(),
                    measurementUnit = doc.getString("measurementUnit") ?: "UNIT",
                    mrp = doc.getDouble("mrp") ?: 0.0,
                    imageUrl = doc.getString("imageUrl")
                )
            }
        }.getOrNull()
    }
}
