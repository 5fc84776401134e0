/*
 * Sale sync action that names the sale to delete by its id.
 */
package app.sync

data class DeleteSale(val saleId: String) : SaleAction {
    override fun toString(): String = "Delete(saleId=$saleId)"
}
