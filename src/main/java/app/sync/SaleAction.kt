/*
 * A sale sync operation built from one queue row: upload the sale with its lines, or delete it.
 * PrinterUtilsKt.toSyncOperation names the same type SyncOperation.
 */
package app.sync

sealed interface SaleAction

typealias SyncOperation = SaleAction

/** The upload form of a sale as the sale writer (SyncJob) reads it. */
typealias SaleBundle = UploadSale

/** The delete form of a sale as the sale writer (SyncJob) reads it. */
typealias DeletedSale = DeleteSale
