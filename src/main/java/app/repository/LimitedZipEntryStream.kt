/*
 * Wraps a ZipInputStream so each read counts the decompressed bytes it returns. The bytes go both
 * to this entry's running total and to a counter shared through the budget object's sequence. It
 * throws IllegalArgumentException once one entry passes 35 MB (36700160 bytes) or all entries
 * together pass 100 MB.
 */
package app.repository

import java.io.InputStream
import java.util.zip.ZipInputStream

class LimitedZipEntryStream(
    val zipStream: ZipInputStream,
    val entryName: String,
    val totalBudget: ZipArchiveFactory,
) : InputStream() {
    /**
     * Bytes returned so far for this entry, and it only grows.
     */
    var bytesRead = 0L

    /**
     * Adds [bytes] to this entry's count and to the shared total, then throws once either exceeds its limit.
     *
     * @param bytes  count of bytes read
     * @param name   entry name used in the error message
     */
    fun checkLimit(bytes: Long, name: String) {
        // The count rises before the checks, so the read that crosses a limit has already copied
        // its bytes into the caller's buffer when it throws.
        bytesRead += bytes

        var thisRead = bytesRead

        totalBudget.sequence += bytes

        var  totalRead = totalBudget.sequence

        // The test is strict, so an entry of exactly 36700160 bytes passes.
        if (thisRead > 36700160L) {
            throw IllegalArgumentException("Decompressed size for entry '" +
                    name + "' exceeds maximum permitted limit of " +
                    (36700160L / 1048576) + " MB.")
        }
        if (totalRead > 104857600L) {
            throw IllegalArgumentException(
                "Total decompressed backup data exceeds maximum permitted limit of ${104857600L / 1048576} MB.")
        }
    }

    override fun read(): Int {
        var value = zipStream.read()
        // End of entry (-1) is not counted.
        if (value != -1) {
            checkLimit(1L, entryName)
        }
        return value
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        var number: Int = zipStream.read(b, off, len)
        // Zero or -1 results add nothing to either count.
        if (number > 0) {
            checkLimit(number.toLong(), entryName)
        }
        return number
    }

    override fun close() {
        // Leaves the underlying zip stream open.
    }
}
