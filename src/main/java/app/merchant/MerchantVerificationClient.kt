/*
 * Calls Firebase callable functions for merchant onboarding: a conflict check, shop-code
 * generation, and sending and verifying email codes. Each method first checks that a FirebaseApp
 * exists, sends a map of trimmed arguments, and waits on the returned Task through
 * the coroutine await on Tasks. Only checkMerchantConflict turns failures other than cancellation
 * into a default result; the other methods let exceptions reach the caller.
 */
package app.merchant

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.functions.FirebaseFunctions

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

class MerchantVerificationClient(private val context: Context) {
    suspend fun checkMerchantConflict(
        phone: String,
        email: String,
        shopName: String,
        city: String,
    ): MerchantConflictResult {
        // This check sits outside the try, so a missing FirebaseApp throws IllegalStateException
        // instead of returning a default result.
        ensureFirebaseConfigured()
        try {
            // The email is trimmed and lowercased, so " ABC " is sent as "abc"; the other fields
            // are only trimmed.
            val result =
                FirebaseFunctions.getInstance()
                    .getHttpsCallable("checkMerchantConflict")
                    .call(
                        mapOf(
                            Pair("phone", phone.trim()),
                            Pair(
                                "email",
                                email.trim()
                                    .lowercase(),
                            ),
                            Pair("shopName", shopName.trim()),
                            Pair("city", city.trim()),
                        )
                    )
            // A null payload or one that is not a map yields the default no-conflict result.
            val json = result.await().data as? Map<*, *>
            if (json == null) {
                return MerchantConflictResult()
            } else {
                // The cast binds before ==, so a missing, null or non-Boolean value, even the
                // string "true", counts as false.
                val hasConflict = json["hasConflict"] as? Boolean == true
                // A value that is not a String becomes null instead of failing.
                val conflictType = json["conflictType"] as? String
                val existingShopName = json["existingShopName"] as? String
                val existingShopId = json["existingShopId"] as? String
                val message = json["message"] as? String
                return MerchantConflictResult(
                    conflictType,
                    existingShopName,
                    existingShopId,
                    message,
                    hasConflict,
                )
            }
        } catch (ex: Throwable) {
            // Cancellation reaches the caller. Any other Throwable from the call or the wait maps to
            // the default result, so a failed call looks the same as a response with no conflict.
            if (ex is CancellationException) throw ex
            return MerchantConflictResult()
        }
    }

    fun ensureFirebaseConfigured() {
        // Throws IllegalStateException when no FirebaseApp has been set up for this context.
        check(!FirebaseApp.getApps(context).isEmpty()) { "Firebase is not configured." }
    }

    /**
     * shopId and country may be null and are sent untrimmed.
     */
    suspend fun generateShopCode(shopId: String?, country: String?): String {
        ensureFirebaseConfigured()
        val result =
            FirebaseFunctions.getInstance()
                .getHttpsCallable("generateShopCode")
                .call(
                    mapOf(Pair("shopId", shopId), Pair("country", country))
                )
        // A payload that is not a map, has no shopCode key, or holds a non-String shopCode throws
        // IllegalStateException.
        return (result.await().data as? Map<*, *>)?.get("shopCode")
            as? String
            ?: throw IllegalStateException("Invalid response from sequence generator")
    }

    suspend fun sendVerificationCode(email: String) {
        ensureFirebaseConfigured()
        // The returned data is ignored; the method returns once the task has been awaited, and any
        // failure from the wait reaches the caller.
        (FirebaseFunctions.getInstance()
                .getHttpsCallable("sendMerchantVerificationCode")
                .call(
                    mapOf(
                        Pair(
                            "email",
                            email.trim()
                                .lowercase(),
                        )
                    )
                )).await()
    }

    suspend fun sendCustomEmailVerification(email: String) {
        ensureFirebaseConfigured()
        // Same shape as sendVerificationCode, but it calls a different function.
        (FirebaseFunctions.getInstance()
                .getHttpsCallable("sendCustomEmailVerification")
                .call(
                    mapOf(
                        Pair(
                            "email",
                            email.trim()
                                .lowercase(),
                        )
                    )
                )).await()
    }

    suspend fun verifyVerificationCode(code: String) {
        ensureFirebaseConfigured()
        // The code is trimmed but keeps its case, unlike the email.
        (FirebaseFunctions.getInstance()
                .getHttpsCallable("verifyMerchantVerificationCode")
                .call(
                    mapOf(Pair("code", code.trim()))
                )).await()
    }
}
