/*
 * Plain snapshot of a category as stored remotely, including its soft-delete flag and its
 * timestamps.
 */
package app.sync

data class RemoteCategory(val key: String, val id: String, val name: String, val iconName: String?, val colorHex: String?, val imageUrl: String?, val sortOrder: Int, val isActive: Boolean, val isDeleted: Boolean, val createdAt: Long, val updatedAt: Long)
