/*
 * Sets a product's active flag for the row that matches both shopId and id, and in the same
 * statement stamps updatedAt and resets syncStatus to PENDING, so every toggle leaves the row
 * marked PENDING.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

/**
 * Update activation state.
 */
class ProductActiveUpdate(
    val shopId: String,
    val productId: String,
    val updatedAt: Long,
    val isActive: Boolean
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        // The Boolean is stored as 1 or 0.
        val active = if (isActive) 1 else 0
        val connection = o as SQLiteConnection
        val statement = connection.prepare("UPDATE products SET isActive = ?, updatedAt = ?, syncStatus = ? WHERE shopId = ? AND id = ?")
        try {
            statement.bindLong(1, active.toLong())
            statement.bindLong(2, updatedAt)
            statement.bindText(3, "PENDING")
            statement.bindText(4, shopId)
            statement.bindText(5, productId)
            statement.step()
        } finally {
            statement.close()
        }
        return Unit
    }
}
