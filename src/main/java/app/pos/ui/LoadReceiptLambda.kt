/*
 * Builds the receipt preview state for a sale by holding the sale detail, identifiers and optional
 * customer until settings and the license entitlement are supplied.
 */
package app.pos.ui

import app.model.LicenseEntitlement
import app.model.SaleDetail
import app.orders.OrdersScreenUpdateLambda
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadReceiptLambda(
    private val engine: EmitterRepository,
    private val store: SaleDetail,
    private val id: String,
    private val price: String,
    private val detail: CustomerEntity?,
    private val code: String,
) {
    suspend fun invoke(
        sale: SettingsEntity?,
        entitlement: LicenseEntitlement,
    ): ReceiptPreviewUiState {
        // Without settings it returns a default ReceiptPreviewUiState instead of building one.
        sale ?: return ReceiptPreviewUiState()
        // The build runs on Dispatchers.Default, off the caller's thread.
        return withContext(Dispatchers.Default) { OrdersScreenUpdateLambda(entitlement, engine, sale, store, id, price, detail, code).invoke() }
    }
}
