// Not built: the recovered text of CustomerDao_Impl (the built copy, app/data/dao/CustomerDao_Impl.kt); kept as found.
/*
 * Implements CustomerDao on a Room database by preparing SQL directly on the connections Room
 * lends. Writes run through performSuspending with isReadOnly false and inTransaction true, and
 * one-shot reads run read-only with no transaction. observeCustomersByShop uses createFlow over
 * the customers table, so it runs its query again when Room sees that table change. Inserts share
 * one EntityInsertAdapter whose bind order must follow its column list. Every read maps rows to
 * CustomerEntity with the same name-based column lookup, so a change to the table's columns
 * touches each mapping.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.entity.CustomerEntity

/**
 * database is the only outside state: each call borrows a connection through performSuspending or
 * createFlow, and the DAO keeps no connection of its own.
 */
class RoomCustomerDao(private val database: RoomDatabase) : CustomerDao {
    /**
     * Shared by insertCustomer and insertCustomers. With INSERT OR REPLACE, a row that conflicts
     * with an existing one on a primary or unique key replaces that row instead of making the
     * insert fail.
     */
    private val adapter = object : EntityInsertAdapter<CustomerEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `customers` (`id`,`shopId`,`name`,`phone`,`gstNumber`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?)"

        // i walks the nine placeholders from 1 to 9 in the order of the column list above, and the
        // last bind uses i without incrementing because nothing follows. Adding a column means
        // adding it to both the query and this sequence at the same position.
        override fun bind(stmt: SQLiteStatement, e: CustomerEntity) {
            var i = 1
            stmt.bindText(i++, e.id)
            stmt.bindText(i++, e.shopId)
            stmt.bindText(i++, e.name)
            stmt.bindText(i++, e.phone)
            stmt.bindText(i++, e.gstNumber)
            // Booleans are stored as 1 or 0, and every reader in this class turns any nonzero
            // value back into true.
            stmt.bindLong(i++, if (e.isActive) 1L else 0L)
            stmt.bindLong(i++, e.createdAt)
            stmt.bindLong(i++, e.updatedAt)
            stmt.bindText(i, e.syncStatus)
        }
    }

    /**
     * Deletes by id alone, with no shop filter. An id with no matching row simply deletes nothing.
     */
    override suspend fun deleteCustomer(id: String) {
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { connection ->
            connection.prepare("DELETE FROM customers WHERE id = ?").use { stmt ->
                stmt.bindText(1, id)
                stmt.step()
            }
        }
    }

    /**
     * The IN list gets one placeholder per id before a connection is taken, so three ids give id
     * IN (?,?,?). Binding then follows RoomQueryTask kind 0: the status in slot 1, the shop id in
     * slot 2 and the ids from slot 3.
     */
    override suspend fun updateSyncStatus(shopId: String, ids: List<String>) {
        val builder = StringBuilder()
        builder.append("UPDATE customers SET syncStatus = ? WHERE shopId = ? AND id IN (")
        // appendPlaceholders writes ids.size comma-separated question marks, so an empty list
        // leaves the clause as IN ().
        appendPlaceholders(builder, ids.size)
        val sql = builder.append(")").toString()
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { connection ->
            connection.prepare(sql).use { stmt ->
                var binder = 3
                // The status written is always this fixed value. Only rows matching both the shop
                // id and one of the ids change.
                stmt.bindText(1, "SYNCED")
                stmt.bindText(2, shopId)
                ids.forEach { stmt.bindText(binder++, it) }
                stmt.step()
            }
        }
    }

    /**
     * Returns the first customer in the shop with this phone, or null. LIMIT 1 without ORDER BY
     * leaves the choice among several matches to SQLite.
     */
    override suspend fun findCustomerByPhone(shopId: String, phone: String): CustomerEntity? =
        performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { connection ->
            connection.prepare("SELECT * FROM customers WHERE shopId = ? AND phone = ? LIMIT 1")
                .use { stmt ->
                    stmt.bindText(1, shopId)
                    stmt.bindText(2, phone)
                    // Column indexes are looked up only once a row exists, so a miss returns null
                    // without resolving them.
                    if (stmt.step()) {
                        val colId = getColumnIndexOrThrow(stmt, "id")
                        val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                        val colName = getColumnIndexOrThrow(stmt, "name")
                        val colPhone = getColumnIndexOrThrow(stmt, "phone")
                        val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                        val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                        val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                        val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                        val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                        CustomerEntity(
                            id = stmt.getText(colId),
                            shopId = stmt.getText(colShopId),
                            name = stmt.getText(colName),
                            phone = stmt.getText(colPhone),
                            gstNumber = stmt.getText(colGstNumber),
                            isActive = stmt.getLong(colIsActive).toInt() != 0,
                            createdAt = stmt.getLong(colCreatedAt),
                            updatedAt = stmt.getLong(colUpdatedAt),
                            syncStatus = stmt.getText(colSyncStatus),
                        )
                    } else {
                        null
                    }
                }
        }

    /**
     * Runs the same query and mapping as findCustomerByPhone, so equal arguments give both methods
     * the same result.
     */
    override suspend fun findCustomerInShop(shopId: String, phone: String): CustomerEntity? =
        performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { connection ->
            connection.prepare("SELECT * FROM customers WHERE shopId = ? AND phone = ? LIMIT 1")
                .use { stmt ->
                    stmt.bindText(1, shopId)
                    stmt.bindText(2, phone)
                    if (stmt.step()) {
                        val colId = getColumnIndexOrThrow(stmt, "id")
                        val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                        val colName = getColumnIndexOrThrow(stmt, "name")
                        val colPhone = getColumnIndexOrThrow(stmt, "phone")
                        val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                        val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                        val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                        val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                        val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                        CustomerEntity(
                            id = stmt.getText(colId),
                            shopId = stmt.getText(colShopId),
                            name = stmt.getText(colName),
                            phone = stmt.getText(colPhone),
                            gstNumber = stmt.getText(colGstNumber),
                            isActive = stmt.getLong(colIsActive).toInt() != 0,
                            createdAt = stmt.getLong(colCreatedAt),
                            updatedAt = stmt.getLong(colUpdatedAt),
                            syncStatus = stmt.getText(colSyncStatus),
                        )
                    } else {
                        null
                    }
                }
        }

    /**
     * Writes through the shared adapter inside a write transaction, so a conflicting existing row
     * is replaced.
     */
    override suspend fun insertCustomer(entity: CustomerEntity) {
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { connection -> adapter.insert(connection, entity) }
    }

    /**
     * Looks up one customer by id across all shops. step returning false means there is no row,
     * which gives null.
     */
    override suspend fun getCustomer(id: String): CustomerEntity? = performSuspending(
        db = database,
        isReadOnly = true,
        inTransaction = false,
    ) { connection ->
        connection.prepare("SELECT * FROM customers WHERE id = ?").use { stmt ->
            stmt.bindText(1, id)
            if (stmt.step()) {
                val colId = getColumnIndexOrThrow(stmt, "id")
                val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                val colName = getColumnIndexOrThrow(stmt, "name")
                val colPhone = getColumnIndexOrThrow(stmt, "phone")
                val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                CustomerEntity(
                    id = stmt.getText(colId),
                    shopId = stmt.getText(colShopId),
                    name = stmt.getText(colName),
                    phone = stmt.getText(colPhone),
                    gstNumber = stmt.getText(colGstNumber),
                    isActive = stmt.getLong(colIsActive).toInt() != 0,
                    createdAt = stmt.getLong(colCreatedAt),
                    updatedAt = stmt.getLong(colUpdatedAt),
                    syncStatus = stmt.getText(colSyncStatus),
                )
            } else {
                null
            }
        }
    }

    /**
     * Reads once and returns, with the same query and mapping as getCustomer. Unlike
     * observeCustomersByShop, it produces no further values when the customers table changes.
     */
    override suspend fun observeCustomer(id: String): CustomerEntity? = performSuspending(
        db = database,
        isReadOnly = true,
        inTransaction = false,
    ) { connection ->
        connection.prepare("SELECT * FROM customers WHERE id = ?").use { stmt ->
            stmt.bindText(1, id)
            if (stmt.step()) {
                val colId = getColumnIndexOrThrow(stmt, "id")
                val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                val colName = getColumnIndexOrThrow(stmt, "name")
                val colPhone = getColumnIndexOrThrow(stmt, "phone")
                val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                CustomerEntity(
                    id = stmt.getText(colId),
                    shopId = stmt.getText(colShopId),
                    name = stmt.getText(colName),
                    phone = stmt.getText(colPhone),
                    gstNumber = stmt.getText(colGstNumber),
                    isActive = stmt.getLong(colIsActive).toInt() != 0,
                    createdAt = stmt.getLong(colCreatedAt),
                    updatedAt = stmt.getLong(colUpdatedAt),
                    syncStatus = stmt.getText(colSyncStatus),
                )
            } else {
                null
            }
        }
    }

    /**
     * For two ids this builds IN (?,?) and binds the shop id in slot 1 and the ids in slots 2 and
     * 3, the layout RoomQueryTask kind 1 also uses. Ids with no row in this shop are left out of
     * the result, and an id repeated in the list yields its row once. The sql sets no row order.
     */
    override suspend fun getCustomersByIds(shopId: String, ids: List<String>): List<CustomerEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM customers WHERE shopId = ? AND id IN (")
        appendPlaceholders(builder, ids.size)
        val sql = builder.append(")").toString()
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { connection ->
            connection.prepare(sql).use { stmt ->
                var binder = 2
                // The shop id must take slot 1 because shopId = ? comes before the IN list in the
                // sql built above.
                stmt.bindText(1, shopId)
                ids.forEach { stmt.bindText(binder++, it) }
                val colId = getColumnIndexOrThrow(stmt, "id")
                val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                val colName = getColumnIndexOrThrow(stmt, "name")
                val colPhone = getColumnIndexOrThrow(stmt, "phone")
                val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                buildList {
                    while (stmt.step()) {
                        add(
                            CustomerEntity(
                                id = stmt.getText(colId),
                                shopId = stmt.getText(colShopId),
                                name = stmt.getText(colName),
                                phone = stmt.getText(colPhone),
                                gstNumber = stmt.getText(colGstNumber),
                                isActive = stmt.getLong(colIsActive).toInt() != 0,
                                createdAt = stmt.getLong(colCreatedAt),
                                updatedAt = stmt.getLong(colUpdatedAt),
                                syncStatus = stmt.getText(colSyncStatus),
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns a Flow from createFlow that runs this query and runs it again whenever Room reports
     * a change to the customers table. Each time it emits the shop's whole customer list, sorted
     * by name.
     */
    override fun observeCustomersByShop(shopId: String) = createFlow(
        db = database,
        inTransaction = false,
        tableNames = arrayOf("customers"),
        block = { connection ->
            connection.prepare("SELECT * FROM customers WHERE shopId = ? ORDER BY name ASC").use { stmt ->
                stmt.bindText(1, shopId)
                val colId = getColumnIndexOrThrow(stmt, "id")
                val colShopId = getColumnIndexOrThrow(stmt, "shopId")
                val colName = getColumnIndexOrThrow(stmt, "name")
                val colPhone = getColumnIndexOrThrow(stmt, "phone")
                val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
                val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
                val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                // The explicit type argument gives the list, and so the Flow, its CustomerEntity
                // element type.
                buildList<CustomerEntity> {
                    while (stmt.step()) {
                        add(
                            CustomerEntity(
                                id = stmt.getText(colId),
                                shopId = stmt.getText(colShopId),
                                name = stmt.getText(colName),
                                phone = stmt.getText(colPhone),
                                gstNumber = stmt.getText(colGstNumber),
                                isActive = stmt.getLong(colIsActive).toInt() != 0,
                                createdAt = stmt.getLong(colCreatedAt),
                                updatedAt = stmt.getLong(colUpdatedAt),
                                syncStatus = stmt.getText(colSyncStatus),
                            )
                        )
                    }
                }
            }
        },
    )

    /**
     * All rows go through the adapter inside one transaction, so an exception part way rolls back
     * the rows already written.
     */
    override suspend fun insertCustomers(entities: ArrayList<CustomerEntity>) {
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { connection -> adapter.insertAll(connection, entities) }
    }

    /**
     * Counts every customer whose shopId matches, whether active or not.
     */
    override suspend fun countCustomers(shopId: String): Int = performSuspending(
        db = database,
        isReadOnly = true,
        inTransaction = false,
    ) { connection ->
        connection.prepare("SELECT COUNT(*) FROM customers WHERE shopId = ?").use { stmt ->
            stmt.bindText(1, shopId)
            // COUNT(*) always yields one row, so the else 0 only guards an empty result. The Long
            // count is narrowed to Int.
            if (stmt.step()) stmt.getLong(0).toInt() else 0
        }
    }

    /**
     * Only id is selected, so column 0 of each row is that id. The list is empty when the shop has
     * no customers.
     */
    override suspend fun getCustomerIds(shopId: String): List<String> = performSuspending(
        db = database,
        isReadOnly = true,
        inTransaction = false,
    ) { connection ->
        connection.prepare("SELECT id FROM customers WHERE shopId = ?").use { stmt ->
            stmt.bindText(1, shopId)
            buildList {
                while (stmt.step()) add(stmt.getText(0))
            }
        }
    }
}
