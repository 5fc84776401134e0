/*
 * Holds a backup's file name, manifest text and optional file, with equality, hashing and a text
 * form written by hand.
 */
package app.repository

import java.io.File

class BackupArtifact(
    val fileName: String,
    val manifest: String,
    val file: File?
) {
    /**
     * Always created empty, because it is not a constructor parameter.
     */
    val bytes: ByteArray = ByteArray(0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackupArtifact) return false
        if (fileName != other.fileName) return false
        if (!bytes.contentEquals(other.bytes)) return false
        if (manifest != other.manifest) return false
        if (file != other.file) return false
        return true
    }

    override fun hashCode(): Int {
        var result = fileName.hashCode()
        // The array is hashed by its content, and a null file adds 0.
        result = 31 * result + bytes.contentHashCode()
        result = 31 * result + manifest.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        return result
    }

    /**
     * contentToString prints the array's elements rather than its identity.
     */
    override fun toString(): String =
        "BackupArtifact(fileName=$fileName, bytes=${bytes.contentToString()}, manifest=$manifest, file=$file)"
}
