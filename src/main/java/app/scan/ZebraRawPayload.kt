/*
 * What the in-app scanner delivers through ScanResultBus: the zxing result of one decoded frame.
 * text is the code as read, trimmed; format names the symbology (EAN_13, QR_CODE ...).
 */
package app.scan

import com.google.zxing.Result

class ZebraRawPayload(val result: Result) {
    val text: String get() = result.text.orEmpty().trim()
    val format: String get() = result.barcodeFormat?.name.orEmpty()
}
