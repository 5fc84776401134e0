/*
 * Reads the app's version policy (minimum and latest version codes, an emergency message and when
 * the minimum is enforced) from the Firestore document appConfig/system. InAppUpdater knows it as
 * AppConfigRemoteDataSource. Null when Firebase is not set up or the document is missing.
 */
package app.remote

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

class RemoteAppConfigSource(val context: Context) {
    suspend fun fetchConfig(): AppSystemConfig? {
        if (FirebaseApp.getApps(context).isEmpty()) return null
        val doc = FirebaseFirestore.getInstance().collection("appConfig").document("system")
            .get(Source.SERVER).await()
        if (!doc.exists()) return null
        return AppSystemConfig(
            minRequiredVersionCode = doc.getLong("minRequiredVersionCode") ?: 0L,
            latestVersionCode = doc.getLong("latestVersionCode") ?: 0L,
            emergencyMessage = doc.getString("emergencyMessage"),
            minRequiredEnforceAt = doc.getLong("minRequiredEnforceAt"),
        )
    }
}

typealias AppConfigRemoteDataSource = RemoteAppConfigSource
