/*
 * Holds everything the point-of-sale screen shows at one moment: product lists, customers,
 * settings, the chosen customer, cart rows with their money totals, the search text and the ad hoc
 * discount and charges. As a data class it compares by value, so flows of it can drop equal
 * states.
 */
package app.pos.ui

import app.model.CartItem
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * The subtotal, discount, tax and total are stored as given; nothing here keeps them in line with
 * cartItems.
 */
data class PosUiState(
    val products: List<ProductEntity>,
    val recentProducts: List<ProductEntity>,
    val topProducts: List<ProductEntity>,
    val customers: List<CustomerEntity>,
    val settings: SettingsEntity,
    val selectedCustomer: CustomerEntity?,
    val cartItems: List<CartItem>,
    val subtotal: Double,
    val discountAmount: Double,
    val taxAmount: Double,
    val totalAmount: Double,
    val searchQuery: String,
    val adHocDiscount: AdHocDiscount?,
    val adHocDeliveryCharge: Double,
    val adHocPackingCharge: Double
)
