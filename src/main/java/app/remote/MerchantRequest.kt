/*
 * Carries one merchant request as read from Firestore, with missing text fields as empty strings.
 */
package app.remote

data class MerchantRequest(
    val authUid: String,
    val email: String,
    val shopId: String,
    val shopCode: String,
    val shopName: String,
    val ownerName: String,
    val phone: String,
    val city: String,
    val country: String,
    val status: String,
    val emailVerified: Boolean
)
