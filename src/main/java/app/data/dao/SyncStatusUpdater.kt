/*
 * Marks one category or product row as SYNCED, or deactivates a product, chosen by kind; each
 * branch prepares one UPDATE, binds it and steps once.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class SyncStatusUpdater(
    val kind: Int,
    val shopId: String,
    val recordId: String,
    val updatedAt: Long,
) : (SQLiteConnection) -> Unit {
    /**
     * Defaults to kind 1, the product deactivation.
     */
    constructor(
        shopId: String,
        recordId: String,
        updatedAt: Long,
    ) : this(
        kind = 1,
        shopId = shopId,
        recordId = recordId,
        updatedAt = updatedAt,
    )

    override fun invoke(connection: SQLiteConnection) {
        when (kind) {
            0 -> {
                // Because updatedAt must match, the row is marked SYNCED only if it has not
                // changed since that timestamp was taken; otherwise no row updates and it stays
                // unsynced.
                connection.prepare(
                    "UPDATE categories SET syncStatus = 'SYNCED' WHERE shopId = ? AND id = ? AND updatedAt = ?"
                ).use {
                    it.bindText(1, shopId)
                    it.bindText(2, recordId)
                    it.bindLong(3, updatedAt)
                    it.step()
                }
            }
            1 -> {
                connection.prepare(
                    "UPDATE products SET isActive = 0, updatedAt = ?, syncStatus = ? WHERE shopId = ? AND id = ?"
                ).use {
                    // Here updatedAt is written rather than matched, so it becomes the product's
                    // new timestamp.
                    it.bindLong(1, updatedAt)
                    it.bindText(2, "SYNCED")
                    it.bindText(3, shopId)
                    it.bindText(4, recordId)
                    it.step()
                }
            }
            else -> {
                connection.prepare(
                    "UPDATE products SET syncStatus = 'SYNCED' WHERE shopId = ? AND id = ? AND updatedAt = ?"
                ).use {
                    it.bindText(1, shopId)
                    it.bindText(2, recordId)
                    it.bindLong(3, updatedAt)
                    it.step()
                }
            }
        }
    }
}
