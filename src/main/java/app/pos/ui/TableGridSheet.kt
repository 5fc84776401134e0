/*
 * Shows a three-column grid of table names in a bottom sheet and passes taps, long presses and
 * custom-table requests to the `DatabaseAction` host. The grid lists the tables stored in
 * `TablePreferences`, plus tables used by local sales, tables that are keys of the remote orders
 * map, and the selected table. When a usable shop id exists and Firebase is set up, two Firestore
 * snapshot listeners on the shop's `settings/tables` and `settings/table_orders` documents update
 * the preferences and orders, then call `refreshAdapter`. The adapter exists only after
 * `onViewCreated`, and `onDestroyView` removes both listeners.
 */
package app.pos.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseBottomSheetFragment
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.remote.RemoteTableOrder
import app.remote.SnapshotListener
import app.helpers.AppHelpers
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class TableGridSheet : BaseBottomSheetFragment(), app.remote.TableSheetHost {

    /**
     * Passed to the adapter for highlighting and always added to the grid by `collectTableNames`,
     * even when no other source names it.
     */
    var selectedTable: String? = null
    var shopId: String? = null
    /**
     * Receives all grid actions through safe calls, so when it is null, taps and button presses
     * are dropped.
     */
    var host: ((String) -> Unit)? = null

    internal var adapter: TableGridAdapter? = null
    override lateinit var tablePreferences: TablePreferences

    private var tablesListener: ListenerRegistration? = null
    private var ordersListener: ListenerRegistration? = null

    /**
     * Local sales whose table names join the grid; a sale with no table name counts as "Quick
     * Order".
     */
    var saleEntities: List<SaleEntity> = emptyList()
    /**
     * Replaced wholesale by each `table_orders` snapshot; only its keys are read here, as table
     * names.
     */
    @JvmField var remoteOrders: Map<String, RemoteTableOrder> = emptyMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_table_grid, container, false)
    }

    /**
     * Removing and clearing both registrations before `super` stops snapshot callbacks after the
     * view is gone, and a recreated view registers its own pair.
     */
    override fun onDestroyView() {
        tablesListener?.remove()
        tablesListener = null
        ordersListener?.remove()
        ordersListener = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Open the sheet fully expanded and skip the collapsed state
        val dialog = dialog
        if (dialog != null) {
            // If the Material container view is not found, the sheet keeps its default state and
            // collapse behaviour.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fall back to the arguments Bundle when no shop id was set; without one the
        // Firestore settings reads are skipped.
        if (shopId.isNullOrBlank()) shopId = arguments?.getString("arg_shop_id")

        tablePreferences = TablePreferences(requireContext(), 13)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_table_grid)
        val btnCustomTable: MaterialButton = view.findViewById(R.id.button_custom_table)

        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // The adapter gets its own copy of the names; `refreshAdapter` later swaps in a whole new
        // list instead of editing this one.
        adapter = TableGridAdapter(
            tableNames = ArrayList(collectTableNames()),
            parkedTickets = saleEntities,
            activeTable = selectedTable ?: "",
            remoteOrders = remoteOrders,
            onTableClick = TableActionListener(this, 0),
            onTableLongClick = TableActionListener(this, 1)
        )
        recyclerView.adapter = adapter

        btnCustomTable.setOnClickListener {
            showAddTableDialog()
        }

        // Resolve shopId for Firestore Snapshot subscriptions
        val normalizedShopId = shopId?.trim()?.takeIf { it.isNotBlank() && it != "shop_demo_store" }
        try {
            // `FirebaseFirestore.getInstance` needs an initialised `FirebaseApp`, so this check
            // and the catch-all leave the sheet with stored and local tables only, and no live
            // updates.
            if (normalizedShopId != null && FirebaseApp.getApps(requireContext()).isNotEmpty()) {
                val firestore = FirebaseFirestore.getInstance()
                // Errors from the listener are ignored, and a null snapshot is skipped, so the
                // grid keeps its last data.
                tablesListener = firestore.collection("shops").document(normalizedShopId)
                    .collection("settings").document("tables")
                    .addSnapshotListener { snapshot, _ ->
                        snapshot?.let {
                            tablePreferences.syncFromSnapshot(normalizedShopId, snapshot)
                            refreshAdapter()
                        }
                    }
                ordersListener = firestore.collection("shops").document(normalizedShopId)
                    .collection("settings").document("table_orders")
                    .addSnapshotListener(SnapshotListener(this, 1))
            }
        } catch (e: Throwable) { /* Firebase unavailable: skip live table updates */ }
    }

    /**
     * Requires `tablePreferences`, so call it only after `onViewCreated`. Order is stored names
     * first, then sale tables, then remote keys, then the selection, and the contains checks keep
     * each name once. Example: stored [T1, T2], a sale on T3, a sale with no table, remote keys
     * {T2, T5, ""} and selected T9 give [T1, T2, T3, Quick Order, T5, T9].
     */
    fun collectTableNames(): ArrayList<String> {
        val names = ArrayList(tablePreferences.loadTableNames(shopId))
        // Add any table names that have active bills but aren't in the definitions list
        saleEntities.forEach { sale ->
            val tableName = AppHelpers.getTableName(sale) ?: "Quick Order"
            if (!names.contains(tableName)) names.add(tableName)
        }
        // ALSO: Show ALL remote active orders occupying any table, even if they have no local sales history
        remoteOrders.keys.forEach { tableName ->
            if (tableName.isNotBlank() && !names.contains(tableName)) {
                names.add(tableName)
            }
        }
        // Keep the selected table visible in the grid
        if (!selectedTable.isNullOrBlank() && !names.contains(selectedTable)) {
            names.add(selectedTable!!)
        }
        return names
    }

    /**
     * Rebuilds the full name list and redraws every cell; it does nothing while the adapter is
     * null, that is, before `onViewCreated`.
     */
    /** After a table is handed to the host the picker has done its job and closes. */
    fun refreshAfterAction() = dismissSheet()

    /**
     * "Custom Table": a name field with "Add & Select" (adds, hands it to the host, closes) and
     * "Add Only" (adds and redraws the grid), through TableNameDialogListener modes 0 and 1.
     */
    private fun showAddTableDialog() {
        val nameInput = EditText(requireContext())
        nameInput.setHint("e.g. Table 16, VIP 1, Terrace A")
        AlertDialog.Builder(requireContext())
            .setTitle("Add New Table")
            .setView(nameInput)
            .setPositiveButton("Add & Select", TableNameDialogListener(nameInput, this, 0))
            .setNeutralButton("Add Only", TableNameDialogListener(nameInput, this, 1))
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun refreshAdapter() {
        val tableNames = collectTableNames()
        val adapter = adapter
        if (adapter != null) {
            adapter.tableNames = ArrayList(tableNames)
            adapter.activeTable = selectedTable ?: ""
            adapter.remoteOrders = remoteOrders
            adapter.notifyDataSetChanged()
        }
    }
}
