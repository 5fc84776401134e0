/*
 * Records which shop and product a Play purchase attempt targeted and when it started.
 */
package app.billing

data class PlayAttemptContext(
    val shopId: String,
    val productId: String,
    val initiatedAtMs: Long,
)
