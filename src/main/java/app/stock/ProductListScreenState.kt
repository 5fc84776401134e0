/*
 * What the product list screen draws: Loading until the first product list arrives, then Ready
 * with the filtered and sorted products and the screen's flags. Error carries a message to log.
 * The kiosk, staff and landing-tip flags stay false (and their messages null) while no part of the
 * app sets them.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

sealed class ProductListScreenState {
    object Loading : ProductListScreenState()

    data class Error(val message: String) : ProductListScreenState()

    data class Ready(
        val products: List<ProductEntity>,
        val searchQuery: String,
        val shopCurrency: String,
        val sortCriteria: SortCriteria,
        val selectedIds: Set<String>,
        val introBanner: String?,
        val totalInStockCount: Int,
        val isKioskMode: Boolean = false,
        val shouldTriggerLandingTip: Boolean = false,
        val restrictedMessage: String? = null,
        val shouldShowAccountInactiveScreen: Boolean = false,
        val activeStaffIdentifier: String? = null,
        val shouldShowOfflinePinDialog: Boolean = false,
        val shouldShowEligibilityNotice: Boolean = false,
        val hasShownEligibilityNoticeThisSession: Boolean = false,
    ) : ProductListScreenState() {
        /** Rows are being picked (for deletion) while any is selected. */
        val isSelectionMode: Boolean get() = selectedIds.isNotEmpty()
    }
}
