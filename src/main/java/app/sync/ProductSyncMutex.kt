/*
 * One lock for every writer of product rows from the cloud: realtime snapshots, admin commands and
 * product uploads take it in turn, so their writes never interleave. It is the one Mutex SyncLoggers
 * holds.
 */
package app.sync

import kotlinx.coroutines.sync.Mutex

val productSyncMutex: Mutex get() = SyncLoggers.logger
