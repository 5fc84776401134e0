/*
 * Inserts a batch of entities on a given connection through one of two insert adapters held by a
 * SaleItemDao_Impl, chosen by kind.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

/**
 * Inserts [rows] through an insert adapter of [writers]: kind 0 uses the ledger
 * adapter, any other kind the sync queue adapter.
 */
class BatchWriteTask(
    val writers: SaleItemDao_Impl,
    val rows: List<*>,
    val kind: Int,
) : (SQLiteConnection) -> Any {
    override operator fun invoke(connection: SQLiteConnection): Any {
        @Suppress("UNCHECKED_CAST")
        val entities = rows as Iterable<Nothing>
        when (kind) {
            0 -> writers.ledgerAdapter.insertAll(connection, entities)
            else -> writers.syncAdapter.insertAll(connection, entities)
        }
        return Unit
    }
}
