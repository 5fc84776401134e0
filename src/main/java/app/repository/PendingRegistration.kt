/*
 * Plain value holder for shop registration details: email, shop identity, owner, phone and
 * location.
 */
package app.repository

data class PendingRegistration(
    val email: String,
    val shopId: String,
    val shopCode: String,
    val shopName: String,
    val ownerName: String,
    val phone: String,
    val city: String,
    val country: String,
)
