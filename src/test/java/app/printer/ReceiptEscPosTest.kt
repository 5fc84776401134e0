package app.printer

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ESC/POS bytes a receipt's tagged text becomes before it goes to the printer (ThermalPrintFormatter.encodeReceipt). */
class ReceiptEscPosTest {
    private fun ByteArray.indexOf(part: ByteArray, from: Int = 0): Int =
        (from..size - part.size).firstOrNull { i -> part.indices.all { this[i + it] == part[it] } } ?: -1

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun aReceiptIsResetPrintedAndCut() {
        val out = ThermalPrintFormatter.encodeReceipt("[[STORE_NAME:CORNER SHOP]]\nTea x2   40.00\nTOTAL    40.00", 58)
        // ESC @ first, feed and cut (ESC d 4, GS V 66 0) last.
        assertArrayEquals(bytes(0x1B, 0x40), out.copyOfRange(0, 2))
        assertArrayEquals(bytes(0x1B, 0x64, 4, 0x1D, 0x56, 66, 0), out.copyOfRange(out.size - 7, out.size))
        // The store name is centred and bold, then alignment and size are reset.
        val name = out.indexOf("CORNER SHOP\n".toByteArray())
        assertTrue(name > 0)
        assertTrue(out.indexOf(bytes(0x1B, 0x61, 1, 0x1B, 0x45, 1)) in 0 until name)
        assertTrue(out.indexOf(bytes(0x1D, 0x21, 0, 0x1B, 0x45, 0, 0x1B, 0x61, 0), name) > name)
        // Plain lines go out as text, each ended by a line feed, in order.
        val tea = out.indexOf("Tea x2   40.00\n".toByteArray())
        assertTrue(tea > name && out.indexOf("TOTAL    40.00\n".toByteArray()) > tea)
    }

    @Test
    fun longLinesWrapAtThePaperWidthAndTheRupeeSignIsSpelledOut() {
        val line = "A".repeat(40)
        val narrow = ThermalPrintFormatter.encodeReceipt(line, 58)
        assertTrue(narrow.indexOf(("A".repeat(32) + "\n" + "A".repeat(8) + "\n").toByteArray()) > 0)
        val wide = ThermalPrintFormatter.encodeReceipt(line, 80)
        assertTrue(wide.indexOf((line + "\n").toByteArray()) > 0)
        val rupee = ThermalPrintFormatter.encodeReceipt("Total ₹10", 58)
        assertTrue(rupee.indexOf("Total Rs. 10\n".toByteArray()) > 0)
    }

    @Test
    fun aPaymentQrIsStoredWithItsLengthAndPrinted() {
        val link = "upi://pay?pa=shop@bank&am=40.00"
        val out = ThermalPrintFormatter.encodeReceipt("[[PAYMENT_QR:$link]]", 58)
        val len = link.length + 3
        // GS ( k store command: pL pH = data length + 3, then the data itself, then the print command.
        val store = out.indexOf(bytes(0x1D, 0x28, 0x6B, len and 0xFF, len shr 8, 49, 80, 48))
        assertTrue(store > 0)
        assertEquals(store + 8, out.indexOf(link.toByteArray()))
        assertTrue(out.indexOf(bytes(0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48), store) > store)
    }
}
