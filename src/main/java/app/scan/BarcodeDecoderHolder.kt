/*
 * The in-app scanner's decoder: a zxing MultiFormatReader set up once for the retail symbologies
 * and reused frame after frame. decode throws com.google.zxing.NotFoundException when a frame holds
 * no code; close releases the reader's state.
 */
package app.scan

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.util.EnumMap

class BarcodeDecoderHolder {

    private val reader = MultiFormatReader().apply {
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX
        )
        hints[DecodeHintType.TRY_HARDER] = true
        setHints(hints)
    }

    fun decode(bitmap: BinaryBitmap): Result = try {
        reader.decodeWithState(bitmap)
    } finally {
        reader.reset()
    }

    fun close() {
        reader.reset()
    }
}
