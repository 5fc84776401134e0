/*
 * The sale helpers of Utils2 under the name SyncRunner imports (SaleUtils.mergeSaleEntities).
 */
package app.core

typealias SaleUtils = Utils2
