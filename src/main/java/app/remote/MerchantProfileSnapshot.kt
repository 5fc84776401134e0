/*
 * Immutable record of a merchant's identity, contact, location, currency and tax fields, keyed by
 * shopId.
 */
package app.remote

data class MerchantProfileSnapshot(
    val shopId: String,
    val shopCode: String,
    val shopName: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val city: String,
    val country: String,
    val currencyCode: String,
    val taxId: String
)
