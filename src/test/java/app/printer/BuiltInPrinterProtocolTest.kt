package app.printer

import android.os.Binder
import android.os.Parcel
import app.core.classifyError
import app.core.toUserMessage
import app.receivers.BuiltInPrinter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Bytes for the handheld's built-in printer go over its binder: print data in chunks, status as a string. */
@RunWith(RobolectricTestRunner::class)
class BuiltInPrinterProtocolTest {

    /** Stands in for the printer service's binder: records each call and answers status requests. */
    private class PrinterService : Binder() {
        val calls = mutableListOf<Pair<Int, ByteArray?>>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            calls += code to (if (code == 1) data.createByteArray() else null)
            reply?.writeNoException()
            if (code == 2) reply?.writeString("READY")
            return true
        }
    }

    private val printer = BuiltInPrinter(RuntimeEnvironment.getApplication(), 3)

    @Test
    fun printDataGoesOutInChunksOfAtMost16k() {
        val service = PrinterService()
        val bytes = ByteArray(40000) { (it % 251).toByte() }

        ByteArrayChunkWriter(bytes, printer).invoke(service)

        assertEquals(listOf(1, 1, 1), service.calls.map { it.first })
        assertEquals(listOf(16384, 16384, 7232), service.calls.map { it.second!!.size })
        assertArrayEquals(bytes, service.calls.flatMap { it.second!!.toList() }.toByteArray())
    }

    @Test
    fun statusIsReadWithTransactionTwo() {
        val service = PrinterService()

        assertEquals("READY", ConversionFunction(printer).invoke(service))
        assertEquals(listOf(2), service.calls.map { it.first })
    }

    @Test
    fun aPaperJamTheServiceReportsIsToldAsAJam() {
        // As a failed built-in print does: the state from classifyError, the text from toUserMessage.
        val e = IllegalStateException("Paper jam")
        assertEquals("Printer paper is jammed. Clear the jam and reprint anytime.", e.toUserMessage(classifyError(e)))
    }
}
