/*
 * Runs one of two product updates when the database runner calls invoke with a connection. kind
 * picks the branch, and the statement is always closed in finally.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import java.io.Serializable

/**
 * Kind 0 renames a category: [text] is the new name, [argument] the old one.
 * Any other kind marks products as synced: [text] is the prepared SQL, [argument] the product ids.
 */
class ProductCategoryOrSyncUpdate(
    val text: String,
    val updatedAt: Long,
    val shopId: String,
    val argument: Serializable?,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // In kind 0, argument must be a String. Every product of the shop whose category
                // equals it gets the new name and is set back to PENDING.
                val oldName = argument as String
                val connection = o as SQLiteConnection
                val statement = connection.prepare("UPDATE products SET category = ?, updatedAt = ?, syncStatus = 'PENDING' WHERE shopId = ? AND category = ?")
                try {
                    statement.bindText(1, text)
                    statement.bindLong(2, updatedAt)
                    statement.bindText(3, shopId)
                    statement.bindText(4, oldName)
                    statement.step()
                } finally {
                    statement.close()
                }
            }
            else -> {
                // argument must be a java.util.ArrayList here, so a list of any other class fails
                // this cast before any SQL runs.
                val productIds = argument as ArrayList<*>
                val connection = o as SQLiteConnection
                // The SQL in text must have three fixed placeholders, for status, updatedAt and
                // shopId, followed by one for each product id.
                val statement = connection.prepare(text)
                try {
                    statement.bindText(1, "SYNCED")
                    statement.bindLong(2, updatedAt)
                    statement.bindText(3, shopId)
                    val size = productIds.size
                    // Ids start at position 4, so three ids take 4, 5 and 6. An item that is not a
                    // String throws inside the loop.
                    var index = 4
                    var position = 0
                    while (position < size) {
                        val item = productIds[position]
                        position++
                        statement.bindText(index, item as String)
                        index++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
        return Unit
    }
}
