/*
 * Immutable snapshot for one sale's detail screen: the sale, its customer, shop settings, a
 * watermark flag, product images keyed by product id, the shop's customers and the currency symbol.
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
    val productImages: Map<String, String?> = emptyMap(),
    /** The shop's customers, for the attach-customer picker and the attached customer's name. */
    val customers: List<CustomerEntity> = emptyList(),
    val currencySymbol: String = "",
)
