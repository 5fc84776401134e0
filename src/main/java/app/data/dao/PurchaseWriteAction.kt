/*
 * Runs a batch write on a SQLiteConnection through one of the owner DAO's two adapters. Kind 0 uses
 * secondaryWriter and any other kind uses primaryWriter; the items list is passed on unchanged.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class PurchaseWriteAction(val owner: PurchaseDao_Impl, val items: List<Any>, val kind: Int) : (SQLiteConnection) -> Any {
    override fun invoke(conn: SQLiteConnection): Any {
        when (kind) {
            0 -> {
                owner.secondaryWriter.insert(conn, items)
            }
            else -> {
                owner.primaryWriter.insert(conn, items)
            }
        }
        return Unit
    }
}
