/*
 * Decides from the posUsers/{uid} document whether a signed-in POS user has been revoked on the
 * server. Only a document that exists and says so leads to SignOut: a disabled status, or a link
 * to another shop than the one being synced. A missing document or a missing field keeps the
 * session.
 */
package app.util2

object MerchantStatusResolver {
    sealed class RevocationResult {
        data class SignOut(val reason: String) : RevocationResult()
        object Active : RevocationResult()
    }

    private val revokedStatuses = setOf("disabled", "revoked", "deleted", "suspended", "blocked", "soft_deleted")

    fun resolvePosUserStatus(status: String?, exists: Boolean, userShopId: String?, shopId: String): RevocationResult {
        if (!exists) return RevocationResult.Active
        val normalized = status?.trim()?.lowercase()
        if (normalized != null && normalized in revokedStatuses) {
            return RevocationResult.SignOut("POS user status is $status")
        }
        if (!userShopId.isNullOrBlank() && userShopId != shopId) {
            return RevocationResult.SignOut("POS user is linked to another shop")
        }
        return RevocationResult.Active
    }
}
