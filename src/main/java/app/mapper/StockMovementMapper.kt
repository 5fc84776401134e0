/*
 * The Firestore form of a stock movement, as shops/{shopId}/stockMovements/{id} holds it and as
 * the realtime listener reads it back (StockMovementSync).
 */
package app.mapper

import com.oblelin.datafleepos.data.local.entity.StockMovementEntity

fun toFirestoreMap(shopId: String, movement: StockMovementEntity): Map<String, Any?> = mapOf(
    "id" to movement.id,
    "clientMovementId" to movement.clientMovementId,
    "shopId" to shopId,
    "productId" to movement.productId,
    "saleId" to movement.saleId,
    "quantityDelta" to movement.quantityDelta,
    "movementType" to movement.movementType,
    "reason" to movement.reason,
    "createdAt" to movement.createdAt,
)
