/*
 * Reads and writes the shop's Firestore records: the POS user link, merchant requests and the
 * merchant document keyed by Shop ID. Every method gets its database through firestore(), which
 * fails fast when no Firebase app is initialised. resolveShopId gathers candidate IDs from several
 * records and accepts only one agreed ID. saveUserRequests and createMerchant write the link and
 * request records and create the merchant record. fetchMerchant, touchMerchant and
 * syncMerchantSettings then read or update that merchant document, and all writes merge rather
 * than replace.
 */
package app.remote

import android.content.Context
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await
import app.core.getStringOrEmpty as getStringOrNull
import app.license.PurchaseSyncStore
import kotlinx.coroutines.flow.first

class ShopRepository(val context: Context) {
    /**
     * Each write is wrapped in its own runCatching, so a failed user link still lets the merchant
     * request be attempted, and neither failure throws to the caller.
     */
    suspend fun saveUserRequests(uid: String, email: String, shopId: String): String {
        val db = firestore()
        val userRequest = runCatching {
            db.collection("posUsers").document(uid).set(
                mapOf("ownerUid" to uid, "email" to email, "status" to "active", "roles" to listOf("owner"), "updatedAt" to System.currentTimeMillis()),
                SetOptions.merge(),
            ).await()
        }
        val merchantRequest = runCatching {
            db.collection("merchantRequests").document(uid).set(
                mapOf("status" to "pending", "shopId" to shopId, "email" to email, "ownerUid" to uid, "appVersionName" to "2.3.9", "createdAt" to System.currentTimeMillis(), "updatedAt" to System.currentTimeMillis()),
                SetOptions.merge(),
            ).await()
        }
        // Builds one status line, e.g. "POS user link saved; Merchant request pending: …" when
        // only the second write fails.
        return listOf(
            userRequest.fold({ "POS user link saved" }, { "POS user link pending: ${safeErrorSummary(it, "request blocked")}" }),
            merchantRequest.fold({ "Merchant request saved" }, { "Merchant request pending: ${safeErrorSummary(it, "request blocked")}" }),
        ).joinToString("; ")
    }

    fun firestore(): FirebaseFirestore {
        // Throws IllegalStateException before getInstance is reached if no FirebaseApp exists for
        // this context.
        check(FirebaseApp.getApps(context).isNotEmpty()) { "Firebase is not configured." }
        return FirebaseFirestore.getInstance()
    }

    /** Reads the merchant document; returns null when it has no data. */
    suspend fun fetchMerchant(shopId: String): MerchantProfileSnapshot? {
        // A missing document has null data, which yields null here instead of a profile of empty
        // fields.
        val data = firestore().collection("merchants").document(shopId).get().await().data ?: return null
        // A blank shopId field falls back to the requested ID, and a blank taxId falls back to the
        // gstin field.
        return MerchantProfileSnapshot(
            getStringOrNull("shopId", data).ifBlank { shopId },
            getStringOrNull("shopCode", data),
            getStringOrNull("shopName", data),
            getStringOrNull("ownerName", data),
            getStringOrNull("phone", data),
            getStringOrNull("email", data),
            getStringOrNull("city", data),
            getStringOrNull("country", data),
            getStringOrNull("currencyCode", data),
            getStringOrNull("taxId", data).ifBlank { getStringOrNull("gstin", data) },
        )
    }

    /**
     * Pulls the signed-in shop's settings document and hands the settings it holds to onResult, or
     * the failure; a local-only shop, or no session, has nothing in the cloud to pull.
     */
    suspend fun pullToLocalIfEnabled(onResult: suspend (Result<SettingsEntity>) -> Unit) {
        val shop = PurchaseSyncStore(context).syncFlow.first() ?: return
        if (shop.isLocalOnly()) return
        onResult(runCatching {
            ShopSettingsRepository(context).fetchShopSettings(shop.shopId)?.applyTo(null)
                ?: throw IllegalStateException("No settings stored for ${shop.shopId}")
        })
    }

    /** Merges the shop's name and its enrolment flags into the signed-in shop's merchant document. */
    suspend fun updateEnrollment(
        name: String,
        enrolledAsShop: Boolean,
        enrolledAsMerchant: Boolean,
        enrolledAsSupplier: Boolean,
        enrolledAsDistributor: Boolean,
        enrolledForSupport: Boolean,
    ) {
        val shop = PurchaseSyncStore(context).syncFlow.first() ?: throw IllegalStateException("No active shop.")
        firestore().collection("merchants").document(shop.shopId).set(
            mapOf(
                "shopName" to name,
                "enrolledAsShop" to enrolledAsShop,
                "enrolledAsMerchant" to enrolledAsMerchant,
                "enrolledAsSupplier" to enrolledAsSupplier,
                "enrolledAsDistributor" to enrolledAsDistributor,
                "enrolledForSupport" to enrolledForSupport,
                "updatedAt" to System.currentTimeMillis(),
            ),
            SetOptions.merge(),
        ).await()
    }

    /** Sets the merchant's lastSeenAt to 16 minutes before now. */
    suspend fun touchMerchant(shopId: String) {
        firestore().collection("merchants").document(shopId).set(
            mapOf("lastSeenAt" to System.currentTimeMillis() - 960000L),
            SetOptions.merge(),
        ).await()
    }

    /**
     * Finds the Shop ID backing the current account and validates that all records point to
     * the same shop.
     */
    suspend fun resolveShopId(uid: String, email: String, allowEmailLookup: Boolean, trustedShopId: String?, typedShopId: String): String {
        val db = firestore()
        val normalizedEmail = email.trim().lowercase()
        // SERVER makes every read below skip the local cache, so stale cached mappings cannot
        // decide the shop, but the reads fail when offline.
        val source = Source.SERVER
        val userDoc = db.collection("posUsers").document(uid).get(source).await()
        // The set removes duplicates, so the same ID found in several places counts once.
        val ids = linkedSetOf<String>()
        trustedShopId?.let(ids::add)
        if (userDoc.exists()) {
            // A user document whose stored email differs from the signed-in email, after trimming
            // and ignoring case, stops resolution.
            check(userDoc.getString("email").orEmpty().trim().equals(normalizedEmail, ignoreCase = true)) { "Store mapping needs support review." }
            // A missing or blank shopId adds no entry.
            userDoc.getString("shopId")?.takeIf(String::isNotBlank)?.let(ids::add)
        }
        val merchantDocs = db.collection("merchants")
        // Two results are enough to notice a second matching merchant without fetching more.
        merchantDocs.whereEqualTo("authUid", uid).limit(2).get(source).await().documents.forEach { ids.add(it.id) }
        if (allowEmailLookup) merchantDocs.whereEqualTo("email", normalizedEmail).limit(2).get(source).await().documents.forEach { ids.add(it.id) }

        // Example: trusted "S1", user doc "S1" and authUid match "S1" give {S1} and resolve to S1;
        // an email match on "S2" makes two IDs and fails.
        val resolved = when {
            ids.isEmpty() -> error("No shop is linked to this account. Contact Examplesoft support.")
            ids.size == 1 -> ids.first()
            else -> error("Store records disagree. Contact Examplesoft support to verify your shop.")
        }
        // A Shop ID typed by the user must be blank or equal the resolved one.
        check(resolved.isNotBlank() && (typedShopId.isBlank() || typedShopId == resolved)) { "Store records disagree. Contact Examplesoft support to verify your shop." }
        return resolved
    }

    suspend fun createMerchant(shopId: String, email: String) {
        val now = System.currentTimeMillis()
        // Merge keeps other fields, but createdAt is overwritten on every call.
        firestore().collection("merchants").document(shopId).set(
            mapOf("shopId" to shopId, "email" to email, "appVersionName" to "2.3.9", "appVersionCode" to 139, "createdAt" to now, "lastSeenAt" to now, "deletedAt" to 0L),
            SetOptions.merge(),
        ).await()
    }

    /**
     * Syncs the owner and store contact data to the merchant document. If the account email or
     * phone changes, the prior value is preserved in merchant history before the current fields
     * are replaced.
     */
    suspend fun syncMerchantSettings(shopId: String, ownerEmail: String, settings: SettingsEntity) {
        val now = System.currentTimeMillis()
        val doc = firestore().collection("merchants").document(shopId)
        // A failed read throws to the caller, so the merge below never runs without the stored
        // values.
        val snapshot = doc.get().await()
        val data = snapshot.data
        val storedEmail = (data?.get("email") as? String)?.trim()?.lowercase()
        val storedPhone = (data?.get("phone") as? String)?.trim()
        val accountEmail = settings.contactEmail.ifBlank { ownerEmail }.trim().lowercase()
        // The registered value keeps its first-known value: the existing registered field, else
        // the previously stored email, else the current account email.
        val registeredEmail = (data?.get("registeredEmail") as? String)?.takeIf(String::isNotBlank)
            ?: storedEmail?.takeIf(String::isNotBlank)
            ?: accountEmail
        val storeContact = settings.contactPhone.trim()
        val registeredPhone = (data?.get("registeredPhone") as? String)?.takeIf(String::isNotBlank)
            ?: storedPhone?.takeIf(String::isNotBlank)
            ?: storeContact
        val base = mutableMapOf<String, Any>(
            "shopId" to shopId,
            "email" to accountEmail,
            "registeredEmail" to registeredEmail,
            "registeredPhone" to registeredPhone,
            "lastSeenAt" to now,
            "updatedAt" to now,
            "deletedAt" to 0L,
        )

        // Example: stored A, account now B appends {A, now, B} to emailHistory; the replacedAt
        // timestamp makes each entry distinct for arrayUnion.
        if (!storedEmail.isNullOrBlank() && storedEmail != accountEmail) {
            base["emailHistory"] = FieldValue.arrayUnion(mapOf("email" to storedEmail, "replacedAt" to now, "replacedBy" to accountEmail))
        }
        if (!storedPhone.isNullOrBlank() && storedPhone != storeContact) {
            base["phoneHistory"] = FieldValue.arrayUnion(mapOf("phone" to storedPhone, "replacedAt" to now, "replacedBy" to storeContact))
        }
        // A blank contact phone leaves the stored phone unchanged.
        if (storeContact.isNotBlank()) base["phone"] = storeContact
        // Only non-blank values are added, so empty settings never clear existing merchant fields.
        fun putText(key: String, value: String?) {
            value?.takeIf(String::isNotBlank)?.let { base[key] = it }
        }
        putText("shopName", settings.shopName)
        putText("ownerName", settings.ownerName)
        val state = settings.state
        // Example: city "Austin" with state "TX" becomes "Austin, TX"; a city already containing
        // "TX" stays as is.
        val city = if (state.isNotBlank() && !settings.city.contains(state)) "${settings.city}, $state" else settings.city
        putText("city", city)
        putText("country", settings.country)
        putText("currencyCode", settings.currencyCode)
        // The tax ID is written under both keys, matching the gstin fallback in fetchMerchant.
        putText("gstin", settings.taxId)
        putText("taxId", settings.taxId)
        putText("orderMode", settings.orderMode)

        doc.set(base, SetOptions.merge()).await()
    }

}

/** The first line of the error's message for a status text, or the fallback when it has none. */
private fun safeErrorSummary(error: Throwable, fallback: String): String =
    error.message?.lineSequence()?.firstOrNull()?.trim()?.take(80)?.ifBlank { null } ?: fallback
