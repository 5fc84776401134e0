/*
 * Bundles settings, parked carts, selected table, staff-unlock flag and string-keyed remote order
 * overlays in one value.
 */
package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

data class PosUiConfigBundle(
    val settings: SettingsEntity, val parked: List<ParkedCart>, val selectedTable: String?,
    val isStaffUnlocked: Boolean,
    val remoteOrders: Map<String, RemoteOrderStateOverlay>
)
