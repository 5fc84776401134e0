/*
 * Stand-in for the built-in printer of a handheld till, a vendor service reached over Binder.
 * The service is a device that this host lacks: no binder is ever bound here, so isAvailable and
 * isConnected answer false and a job fails as on a phone without that printer. transact is the
 * real Binder call the callers use once a binder is present.
 */
package app.receivers

import android.content.Context
import android.os.IBinder
import android.os.Parcel
import app.printer.ByteArrayChunkWriter
import app.printer.ConversionFunction

class BuiltInPrinter(val context: Context, @Suppress("UNUSED_PARAMETER") mode: Int) {
    private val binder: IBinder? = null

    fun isAvailable(): Boolean = binder != null

    fun isConnected(): Boolean = binder != null

    suspend fun execute(block: (Any?) -> Any?): Any? =
        block(binder ?: throw IllegalStateException("The built-in printer is not connected on this device."))

    suspend fun <T> runJob(block: suspend () -> T): T = block()

    suspend fun print(bytes: ByteArray) {
        execute(ByteArrayChunkWriter(bytes, this))
    }

    suspend fun readStatus(): String? = if (binder == null) null else execute(ConversionFunction(this)) as String?

    companion object {
        fun transact(binder: IBinder, code: Int, writer: (Any?) -> Any?): Parcel {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                writer(data)
                binder.transact(code, data, reply, 0)
            } finally {
                data.recycle()
            }
            return reply
        }
    }
}
