/*
 * Byte-array LRU cache whose capacity counts total bytes, not entries.
 */
package app.menu

import android.util.LruCache

class ByteArrayLruCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize) {
    override fun sizeOf(key: String, value: ByteArray): Int = value.size
}
