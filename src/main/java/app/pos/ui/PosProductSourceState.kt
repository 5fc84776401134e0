/*
 * Holds one snapshot of the product lists, shop settings and customers that the POS screen draws
 * from, kept together as a single value.
 */
package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

data class PosProductSourceState(
    val products: List<ProductEntity>,
    val recentProducts: List<ProductEntity>,
    val topProducts: List<ProductEntity>,
    val settings: SettingsEntity,
    val customers: List<CustomerEntity>
)
