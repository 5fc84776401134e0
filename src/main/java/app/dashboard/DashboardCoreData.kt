/*
 * Bundles settings, the product list, license entitlement, sales and the n_2 value into one
 * immutable snapshot for assembling the dashboard.
 */
package app.dashboard

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.model.LicenseEntitlement

data class DashboardCoreData(
    val settings: SettingsEntity?,
    val products: List<ProductEntity>,
    val entitlement: LicenseEntitlement,
    val sales: List<SaleEntity>,
    val updateInfo: Triple<*, *, *>
)
