/*
 * The store SettingsProductSync writes a download into: the sync manager, which holds the
 * settings, stock movement and product DAOs under those names.
 */
package app.sync

typealias AppDatabase2 = SyncManager
