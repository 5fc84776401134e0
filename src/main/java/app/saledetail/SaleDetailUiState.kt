/*
 * Immutable snapshot for one sale's detail screen: the sale, its customer, shop settings, a
 * watermark flag and product images keyed by product id.
 */
package app.saledetail

import app.model.SaleDetail
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

data class SaleDetailUiState(
    val detail: SaleDetail? = null,
    val customer: CustomerEntity? = null,
    val settings: SettingsEntity? = null,
    val showWatermark: Boolean = false,
    val productImages: Map<String, String?> = emptyMap()
)
