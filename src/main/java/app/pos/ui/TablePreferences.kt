/*
 * The restaurant's table names per shop: kept on the device as a JSON array under
 * "tables_<shopId>" and, when asked, mirrored to Firestore at shops/{shopId}/settings/tables
 * (field "tables"), where the table sheet's listener (app.remote.DocumentListener kind 1) reads
 * them back on the other devices.
 */
package app.pos.ui

import android.content.Context
import android.content.SharedPreferences
import app.remote.TableNameStore
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray

class TablePreferences(context: Context, @Suppress("UNUSED_PARAMETER") kind: Int) : TableNameStore {
    private val appContext = context.applicationContext
    val prefs: SharedPreferences = appContext.getSharedPreferences("table_preferences", Context.MODE_PRIVATE)

    /** The last table-orders map a snapshot delivered (table name to order fields). */
    var remoteOrders: Map<String, Any?> = emptyMap()
        private set

    override fun loadTables(shopId: String): List<String> {
        val stored = prefs.getString("tables_$shopId", null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(stored)
            (0 until array.length()).map { array.getString(it).trim() }.filter { it.isNotEmpty() }.distinct()
        }.getOrDefault(emptyList())
    }

    override fun saveTables(shopId: String, tables: List<String>, syncToFirestore: Boolean) {
        val cleaned = tables.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        prefs.edit().putString("tables_$shopId", JSONArray(cleaned).toString()).apply()
        if (syncToFirestore && shopId.isNotBlank()) {
            runCatching {
                if (FirebaseApp.getApps(appContext).isNotEmpty()) {
                    FirebaseFirestore.getInstance().collection("shops").document(shopId)
                        .collection("settings").document("tables").set(mapOf("tables" to cleaned))
                }
            }
        }
    }

    fun getTables(shopId: String?): List<String> = loadTables(shopId.orEmpty())

    fun setTables(shopId: String?, tables: List<String>, syncToFirestore: Boolean) =
        saveTables(shopId.orEmpty(), tables, syncToFirestore)

    fun loadTableNames(shopId: String?): List<String> = getTables(shopId)

    /** Adds a trimmed, not yet listed name and shares the list; false when blank or already there. */
    fun addTable(name: String, shopId: String?): Boolean {
        val tableName = name.trim()
        val current = getTables(shopId)
        if (tableName.isEmpty() || current.any { it.equals(tableName, ignoreCase = true) }) return false
        setTables(shopId, current + tableName, true)
        return true
    }

    /** Takes the table list of a "tables" settings document; an empty list leaves the local one. */
    fun syncFromSnapshot(shopId: String, snapshot: DocumentSnapshot) {
        if (!snapshot.exists()) return
        val tables = (snapshot.get("tables") as? List<*>)?.mapNotNull { it?.toString()?.trim() }?.filter { it.isNotEmpty() }
        if (!tables.isNullOrEmpty()) saveTables(shopId, tables, syncToFirestore = false)
    }

    /** Keeps the orders map of the latest "table_orders" snapshot. */
    fun syncRemoteOrdersFromRemote(orders: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        remoteOrders = (orders["orders"] as? Map<String, Any?>) ?: orders
    }
}
