/*
 * Saves settings either locally, with an upsert entry queued under the main key for later sync, or
 * directly through the remote settings data source.
 */
package app.settings

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

internal suspend fun RemoteChangeApplier.saveSettings(id: String, entity: SettingsEntity) {
    settingsDao.insert(entity)
    database.syncQueueDao().insertSyncQueueEntry(
        buildUpsertEntry(id, "SETTINGS", "main")
    )
}

internal suspend fun RemoteChangeApplier.saveSettingsRemote(id: String, entity: SettingsEntity) {
    settingsRemoteDataSource.saveShopSettings(id, entity, null)
}
