/*
 * Reads a shop's categories from Firestore, either all of them or those changed since a timestamp,
 * and converts each document through NavigationHelper.
 */
package app.remote

import android.content.Context
import app.mapper.NavigationHelper
import app.sync.RemoteCategory
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CategoryRepository(
    private val context: Context
) {
    fun getFirestore(): FirebaseFirestore {
        val apps = FirebaseApp.getApps(context)
        if (apps.isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    suspend fun fetchCategories(
        shopId: String,
        updatedSince: Long
    ): List<RemoteCategory> {
        val firestore = getFirestore()
        val baseQuery = firestore.collection("shops").document(shopId).collection("categories")
        val query = if (updatedSince > 0) {
            // Inclusive bound, so categories updated exactly at updatedSince come back again;
            // unlike stock movements, no ordering is applied.
            baseQuery.whereGreaterThanOrEqualTo("updatedAt", updatedSince)
        } else {
            baseQuery
        }
        val result = query.get().await()
        // Snapshots the helper maps to null are dropped.
        return result.documents.mapNotNull { snapshot ->
            NavigationHelper.toRemoteCategory(snapshot)
        }
    }

    companion object {
        /**
         * Builds the same path as fetchCategories without needing a Context or Firebase check;
         * keep the two in step.
         */
        fun categoriesCollection(firestore: FirebaseFirestore, shopId: String): CollectionReference {
            return firestore.collection("shops").document(shopId).collection("categories")
        }
    }
}

/** The name the DI graph and SyncManager give this repository. */
typealias CategoryRemoteRepository = CategoryRepository
