/*
 * Writes and reads merchant onboarding records in Firestore. createMerchantRequest stores a
 * request keyed by auth uid with status EMAIL_PENDING, getMerchantRequest reads it back as a
 * MerchantRequest, and activateTrial turns that request into a trial profile plus license
 * documents and sets the request to TRIAL_ACTIVE. Every access goes through getFirestore, which
 * fails before touching Firestore if no Firebase app exists for the context.
 */
package app.remote

import android.content.Context
import app.core.getStringOrEmpty
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

class MerchantRepository(val context: Context) {
    /**
     * Every timestamp written here shares the single value now, so the profile, both license
     * copies and the request update agree exactly.
     */
    suspend fun activateTrial(merchant: MerchantRequest) {
        val now = System.currentTimeMillis()
        // 14 days in milliseconds
        val expiry = now + 1209600000L
        val features = mapOf(
            "cloudSync" to true,
            "customFeatures" to false,
            "adminTools" to false,
            "integrations" to false,
            "slaSupport" to false
        )
        // The same expiry goes into expiryDate, validUntil and cloudSyncExpiry. For example, now =
        // 1,000,000 gives 1,210,600,000 in all three.
        val licenseTrial = mapOf(
            "status" to "TRIAL_ACTIVE",
            "plan" to "PREMIUM_LOCAL",
            "features" to features,
            "planName" to "14-day trial",
            "trialStartedAt" to now,
            "expiryDate" to expiry,
            "validUntil" to expiry,
            "cloudSyncExpiry" to expiry,
            "updatedAt" to now,
            "updatedBy" to merchant.authUid
        )
        // Phone and email are each stored under two keys, and the version fields are fixed
        // literals rather than read from the build.
        val profileTrial = mapOf(
            "shopId" to merchant.shopId,
            "shopCode" to merchant.shopCode,
            "shopName" to merchant.shopName,
            "ownerName" to merchant.ownerName,
            "phone" to merchant.phone,
            "registeredPhone" to merchant.phone,
            "email" to merchant.email,
            "registeredEmail" to merchant.email,
            "city" to merchant.city,
            "country" to merchant.country,
            "authUid" to merchant.authUid,
            "appVersionName" to "2.3.9",
            "appVersionCode" to 139,
            "status" to "TRIAL_ACTIVE",
            "plan" to "PREMIUM_LOCAL",
            "planName" to "14-day trial",
            "createdAt" to now,
            "lastSeenAt" to now,
            "updatedAt" to now,
            "deletedAt" to 0L
        )

        val db = getFirestore()
        val merchantRef = db.collection("merchants").document(merchant.shopId)
        val requestRef = db.collection("merchantRequests").document(merchant.authUid)
        // The batch applies all four writes together or none of them. The update on the request
        // document fails when that document is absent, which also discards the profile and license
        // writes.
        val batch = db.batch()
        // Merge keeps any existing fields of the merchant document that this map does not name.
        batch.set(merchantRef, profileTrial, SetOptions.merge())
        batch.set(merchantRef.collection("license").document("main"), licenseTrial, SetOptions.merge())
        // The license is written to a second path under shops with the same shop id, so both
        // copies carry identical content.
        batch.set(db.collection("shops").document(merchant.shopId).collection("license").document("main"), licenseTrial, SetOptions.merge())
        batch.update(
            requestRef,
            mapOf(
                "status" to "TRIAL_ACTIVE",
                "emailVerified" to true,
                "updatedAt" to now
            )
        )
        // Suspends until the commit task completes and rethrows its failure here.
        batch.commit().await()
    }

    suspend fun createMerchantRequest(
        authUid: String,
        email: String,
        shopId: String,
        shopCode: String,
        shopName: String,
        ownerName: String,
        phone: String,
        city: String,
        country: String
    ) {
        val now = System.currentTimeMillis()
        // A plain set with no merge replaces the whole document, so calling this again resets
        // status to EMAIL_PENDING and emailVerified to false.
        getFirestore().collection("merchantRequests").document(authUid).set(
            mapOf(
                "authUid" to authUid,
                "email" to email,
                "shopId" to shopId,
                "shopCode" to shopCode,
                "shopName" to shopName,
                "ownerName" to ownerName,
                "phone" to phone,
                "city" to city,
                "country" to country,
                "status" to "EMAIL_PENDING",
                "emailVerified" to false,
                "appVersionName" to "2.3.9",
                "appVersionCode" to 139,
                "createdAt" to now,
                "updatedAt" to now
            )
        ).await()
    }

    suspend fun getMerchantRequest(authUid: String): MerchantRequest? {
        val doc = getFirestore().collection("merchantRequests").document(authUid).get().await()
        // A missing document has null data, so the caller gets null rather than a request with
        // empty fields.
        val data = doc.data ?: return null
        // A blank stored authUid falls back to the document id, which is the uid it was written
        // under. A missing or non-Boolean emailVerified reads as false.
        return MerchantRequest(
            authUid = getStringOrEmpty("authUid", data).ifBlank { doc.id },
            email = getStringOrEmpty("email", data),
            shopId = getStringOrEmpty("shopId", data),
            shopCode = getStringOrEmpty("shopCode", data),
            shopName = getStringOrEmpty("shopName", data),
            ownerName = getStringOrEmpty("ownerName", data),
            phone = getStringOrEmpty("phone", data),
            city = getStringOrEmpty("city", data),
            country = getStringOrEmpty("country", data),
            status = getStringOrEmpty("status", data),
            emailVerified = data["emailVerified"] as? Boolean ?: false
        )
    }

    /** Waits until the merchant-request writes made while offline have reached the server. */
    suspend fun syncPendingToRemote() {
        // The task completes once every write pending on the shared instance at call time is
        // acknowledged.
        getFirestore().waitForPendingWrites().await()
    }

    fun getFirestore(): FirebaseFirestore {
        // Throws IllegalStateException with this message when Firebase was never initialised for
        // the app.
        check(FirebaseApp.getApps(context).isNotEmpty()) { "Firebase is not configured." }
        return FirebaseFirestore.getInstance()
    }
}
