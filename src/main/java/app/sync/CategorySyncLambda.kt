/*
 * Merges remote categories into one shop's local table, matching rows by name, not id. Each entry
 * leads to a skip, delete, update or insert through syncer.categoryDao. Every written change adds
 * one to the shared syncCount, which CategorySyncer owns and reads once its transaction ends.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal class CategorySyncLambda(
    private val categories: List<RemoteCategory>,
    private val syncer: CategorySyncer,
    private val shopId: String,
    private val syncCount: Ref.IntRef) {
    public suspend fun run() {
        val dao = syncer.categoryDao
        // Oldest updates go first, so when two entries share a name the newer one is applied last
        // and its values stay.
        for (remote in categories.sortedBy { it.updatedAt }) {
            val existingByName = dao.getCategoryByName(shopId, remote.name)
            // Local edits that are not yet synced win over older remote state
            val hasPendingChanges = existingByName != null && existingByName.syncStatus != "SYNCED" && !AppUtils.isEmptyCategory(existingByName)
            if (remote.isDeleted) {
                // A remote deletion is ignored when no local row has that name, or when the local
                // row has unsynced edits newer than the deletion.
                if (existingByName == null || hasPendingChanges && existingByName.updatedAt > remote.updatedAt) {
                    continue
                }
                // A category that is still in use is kept and only marked as synced
                if (dao.countProductsInCategory(shopId, existingByName.name) > 0) {
                    if (existingByName.syncStatus != "SYNCED") {
                        dao.replaceCategory(existingByName.copy(syncStatus = "SYNCED"))
                        syncCount.element++
                    }
                    continue
                }
                dao.deleteCategory(shopId, existingByName.id)
                syncCount.element++
                continue
            }
            if (existingByName != null) {
                if (hasPendingChanges && existingByName.updatedAt > remote.updatedAt) {
                    continue
                }
                var existingImagePath: String? = existingByName.localImagePath
                val remoteImageUrl = remote.imageUrl
                // The cached local image is kept only when the remote URL is non-blank and equal
                // to the stored one; a changed or missing URL clears it.
                if (remoteImageUrl == null || remoteImageUrl.isBlank() || !(remoteImageUrl == existingByName.imageUrl)) {
                    existingImagePath = null
                }
                val incoming: CategoryEntity = AppUtils.toCategoryEntity(remote, shopId, existingByName.id, existingImagePath)
                val remoteCreatedAt = remote.createdAt
                val resolvedCreatedAt = if (remoteCreatedAt <= 0L) {
                    null
                } else {
                    remoteCreatedAt
                }
                // The earlier creation time wins, and a remote value of zero or less is ignored:
                // local 1000 with remote 800 gives 800, while remote 1200 or 0 keeps 1000.
                val mergedEntity: CategoryEntity = incoming.copy(createdAt = min(existingByName.createdAt, resolvedCreatedAt ?: existingByName.createdAt))
                // Rows that come out equal to the stored one are neither written nor counted.
                if (mergedEntity != existingByName) {
                    dao.replaceCategory(mergedEntity)
                    syncCount.element++
                }
            } else {
                val resolvedRemoteId = remote.id
                val remoteId = if (resolvedRemoteId.isBlank()) {
                    UUID.randomUUID().toString()
                } else {
                    resolvedRemoteId
                }
                val newEntity = AppUtils.toCategoryEntity(remote, shopId, remoteId, null)
                val insertedId = dao.insertCategory(newEntity)
                // The insert was ignored; retry under a fresh id
                if (insertedId == -1L) {
                    dao.insertCategory(newEntity.copy(id = UUID.randomUUID().toString()))
                }
                syncCount.element++
            }
        }
    }
}

/** The two category-row helpers this merge uses (app.util2.AppUtils holds none that compile). */
private object AppUtils {
    /** A row with nothing in it: no name. */
    fun isEmptyCategory(category: CategoryEntity): Boolean = category.name.isBlank()

    /** The local row for a remote category, under the given id and with the given cached image. */
    fun toCategoryEntity(remote: RemoteCategory, shopId: String, id: String, localImagePath: String?) = CategoryEntity(
        id = id,
        shopId = shopId,
        name = remote.name,
        imageUrl = remote.imageUrl,
        localImagePath = localImagePath,
        colorHex = remote.colorHex,
        iconName = remote.iconName,
        sortOrder = remote.sortOrder,
        isActive = remote.isActive,
        createdAt = remote.createdAt,
        updatedAt = remote.updatedAt,
        syncStatus = "SYNCED",
    )
}
