/*
 * The signed-in session: the user's id and e-mail and the shop (id and short code) the session
 * works on. The explore-mode sample store lives only on the device, under ids that start with
 * "local_demo_".
 */
package app.model

data class ShopInfo(
    val userId: String,
    val email: String,
    val shopId: String,
    val shopCode: String
) {
    fun isExploreMode(): Boolean = shopId.startsWith("local_demo_")

    /** A local-only shop has no cloud copy: nothing of it is synced or licensed remotely. */
    fun isLocalOnly(): Boolean = isExploreMode()
}
