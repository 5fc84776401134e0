/*
 * Describes a backup: schema and app version, shop, creation time, optional checksums, and the
 * export zip as bytes or a file.
 */
package app.repository

import java.io.File

data class BackupManifest(
    val schemaVersion: Int,
    val appVersionName: String,
    val appVersionCode: Int,
    val shopId: String,
    val createdAt: Long,
    val crc32: Long?,
    val sha256: String?,
    val exportZipBytes: ByteArray?,
    val exportZipFile: File?,
)
