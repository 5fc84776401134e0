package app.repository

/**
 * Holds a shop id plus one count for each kind of restored record.
 */
data class RestoreResult(
    val shopId: String,
    val products: Int,
    val sales: Int,
    val customers: Int,
    val payments: Int,
    val expenses: Int,
    val shifts: Int,
    val categories: Int,
    val purchases: Int,
)
