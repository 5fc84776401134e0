/*
 * Records when the merchant was last active by merging the current time into the merchant's
 * telemetry document.
 */
package app.remote

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

class TelemetryRepository(val context: Context) {
    suspend fun updateTelemetryTimestamp(merchantId: String) {
        val now = System.currentTimeMillis()
        // runCatching swallows every failure, including the missing-Firebase check, so callers
        // never see an error.
        runCatching {
            getFirestore()
                .collection("merchants").document(merchantId).collection("telemetry").document("main")
                // stamped with the current time
                .set(mapOf("updatedAt" to now), SetOptions.merge())
                .await()
        }
    }

    fun getFirestore(): FirebaseFirestore {
        check(FirebaseApp.getApps(context).isNotEmpty()) { "Firebase is not configured." }
        return FirebaseFirestore.getInstance()
    }
}
