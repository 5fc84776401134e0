/*
 * What DocumentListener's table branch (kind 1) needs from the table sheet it serves: the shop's
 * stored table names and a way to redraw the grid. The table sheet implements it.
 */
package app.remote

interface TableSheetHost {
    val tablePreferences: TableNameStore

    fun refreshAdapter()
}

/** The shop's table names, stored on the device; syncToFirestore also writes them to the shop's document. */
interface TableNameStore {
    fun loadTables(shopId: String): List<String>

    fun saveTables(shopId: String, tables: List<String>, syncToFirestore: Boolean)
}
