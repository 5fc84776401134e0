/*
 * Pairs a removed purchase item with its list position.
 */
package purchase

import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity

internal data class RemovedPurchaseLine(val item: PurchaseItemEntity, val index: Int) {
}
