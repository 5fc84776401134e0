/*
 * Runs a batch write on a SqlConnection through one of the owner DAO's two adapters. Kind 0 uses
 * secondaryWriter and any other kind uses primaryWriter; the items list is passed on unchanged.
 */
package app.data.dao

import app.sqlite.SqlConnection
import app.functions.ConnectionAction

class PurchaseWriteAction(val owner: PurchaseDaoImpl, val items: List<Any>, val kind: Int) : ConnectionAction {
    override fun invoke(p0: Any?): Any {
        val conn = p0 as SqlConnection
        when (kind) {
            0 -> {
                owner.secondaryWriter.insertAll(conn, items)
            }
            else -> {
                owner.primaryWriter.insertAll(conn, items)
            }
        }
        return Unit
    }
}
