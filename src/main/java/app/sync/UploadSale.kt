/*
 * Sale sync action that bundles a sale with its item and payment lists for upload.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity

data class UploadSale(val sale: SaleEntity, val items: List<SaleItemEntity>, val payments: List<SalePaymentEntity>) : SaleAction {
    override fun toString(): String = "Upload(sale=$sale, items=$items, payments=$payments)"
}
