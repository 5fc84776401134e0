/*
 * SyncQueueRepository and SaleSyncRepository are one class, the repository over the sync queue
 * (the DI graph builds it once, from the sync queue DAO and AuthRepository).
 */
package app.repository

typealias SyncQueueRepository = SaleSyncRepository
