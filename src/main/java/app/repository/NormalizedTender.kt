/*
 * Holds one tender's method with its amount in major and minor units.
 */
package app.repository

data class NormalizedTender(
    val method: String,
    val amount: Double,
    val amountPaise: Long,
)
