/*
 * Reads the release notes document from the Firestore server and turns it into a
 * ReleaseNotesConfig. A missing document gives null, and absent or non-string fields become empty
 * strings. A features field that is absent or is not a list gives an empty feature list.
 */
package app.flow

import app.remote.ReleaseFeature
import app.remote.ReleaseNotesConfig
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

// Holds for counts above zero.
val isPositiveCount: suspend (Int) -> Boolean = { it > 0 }

class ReleaseNotesFetcher {
    suspend fun fetchReleaseNotes(): ReleaseNotesConfig? {
        // With Source.SERVER the read does not fall back to the local cache, and await rethrows
        // any failure to the caller.
        val documentSnapshot = FirebaseFirestore.getInstance()
            .collection("appConfig")
            .document("releaseNotes")
            .get(Source.SERVER)
            .await()
        if (!documentSnapshot.exists()) return null
        val version = documentSnapshot.getString("version") ?: ""
        val dateLabel = documentSnapshot.getString("dateLabel") ?: ""
        val features = ArrayList<ReleaseFeature>()
        val dataList = documentSnapshot.get("features") as? List<*>
        // Every list item is cast to a Map, and each feature field falls back to an empty string
        // on its own.
        dataList?.forEach { item ->
            val map = item as Map<*, *>
            features.add(
                ReleaseFeature(
                    title = map.get("title") as? String ?: "",
                    description = map.get("description") as? String ?: "",
                    icon = map.get("icon") as? String ?: "",
                    color = map.get("color") as? String ?: ""
                )
            )
        }
        return ReleaseNotesConfig(version, dateLabel, features)
    }
}
