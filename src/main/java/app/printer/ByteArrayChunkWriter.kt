/*
 * Sends a byte array to a printer service, either as a chunked series of binder transactions or by
 * writing it into one request parcel. An id-0 instance runs the loop and creates an id-1 instance
 * for each chunk to fill that chunk's parcel.
 */
package app.printer

import android.os.IBinder
import android.os.Parcel
import app.receivers.BuiltInPrinter

/** Writes [bytes] to the printer service binder or into a parcel, depending on [id]. */
class ByteArrayChunkWriter private constructor(
    private val id: Int,
    private val bytes: ByteArray,
) : (Any?) -> Any? {

    constructor(bytes: ByteArray) : this(1, bytes)

    constructor(bytes: ByteArray, @Suppress("UNUSED_PARAMETER") printer: BuiltInPrinter) : this(0, bytes)

    override fun invoke(o: Any?): Any? = when (id) {
        0 -> {
            val binder = o as IBinder
            // Sends the data through transaction 1 in chunks of at most 16384 bytes.
            var offset = 0
            while (offset < bytes.size) {
                // For 40000 bytes the chunks are 0–16384, 16384–32768 and 32768–40000; an empty
                // array sends nothing.
                val end = minOf(16384, bytes.size - offset) + offset
                val chunk = bytes.copyOfRange(offset, end)
                val reply = BuiltInPrinter.transact(binder, 1, ByteArrayChunkWriter(chunk))
                try {
                    reply.readException()
                } finally {
                    reply.recycle()
                }
                offset = end
            }
            Unit
        }
        else -> {
            (o as Parcel).writeByteArray(bytes)
            Unit
        }
    }
}
