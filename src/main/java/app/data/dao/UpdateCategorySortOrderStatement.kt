/*
 * Runs an UPDATE that sets a category's sortOrder and updatedAt and marks its syncStatus 'LOCAL',
 * closing the statement in finally whatever happens.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class UpdateCategorySortOrderStatement(
    val sortOrder: Int,
    val shopId: String,
    val categoryId: String,
    val updatedAt: Long,
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        val statement = connection.prepare(
            "UPDATE categories SET sortOrder = ?, updatedAt = ?, syncStatus = 'LOCAL' WHERE shopId = ? AND id = ? AND sortOrder != ?",
        )
        try {
            statement.bindLong(1, sortOrder.toLong())
            statement.bindLong(2, updatedAt)
            statement.bindText(3, shopId)
            statement.bindText(4, categoryId)
            // Binding sortOrder a second time skips rows already at that value, so moving 3 to 3
            // touches nothing.
            statement.bindLong(5, sortOrder.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }
}
