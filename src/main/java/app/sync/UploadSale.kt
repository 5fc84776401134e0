/*
 * Sale sync action that bundles a sale with its item and payment lists for upload.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.SaleEntity

data class UploadSale(val sale: SaleEntity, val items: List<Any>, val payments: List<Any>) : SaleAction {
    override fun toString(): String = "Upload(sale=$sale, items=$items, payments=$payments)"
}
