/*
 * A stock movement written by a purchase (movementType PURCHASE): a row of stock_movements.
 */
package com.oblelin.datafleepos.data.local.entity

typealias PurchaseStockMovementEntity = StockMovementEntity
