/*
 * One sale of a customer's history as SalesHistoryViewModel.search lists it.
 */
package app.saledetail

import com.oblelin.datafleepos.data.local.entity.SaleEntity

data class SalesHistoryItemUiModel(val sale: SaleEntity)
