/*
 * Holds two tests of the in-app scanner. The first feeds frames drawn by zxing straight to
 * BarcodeDecoderHolder. The second runs BarcodeScannerFragment.scan on a bare FragmentActivity. It
 * finds the dialog by its tag and completes the request through ScanResultBus with the dialog's
 * token, or by tapping the close button. scan suspends, so GlobalScope.async with
 * Dispatchers.Unconfined starts it at once on the test thread. Idling the main looper then commits
 * the fragment and resumes the caller with its result.
 */
package app.scan

import android.app.Application
import android.os.Looper
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatWriter
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The in-app scanner: a camera frame decoded by zxing reaches the suspended caller once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class InAppScannerTest {

    /** A grey-scale camera frame (the Y plane) showing [code] as a barcode on a white margin. */
    private fun frame(code: String, format: BarcodeFormat): BinaryBitmap {
        // The writer's matrix may be larger than 400 × 120, so every size below is read from the
        // matrix itself.
        val matrix = MultiFormatWriter().encode(code, format, 400, 120)
        // The bytes are row-major, with index i at x = i % width and y = i / width. A set module
        // (a bar) becomes 0, which is black, and anything else becomes 255, which is white. For
        // example, with a width of 400, i = 401 is x = 1, y = 1.
        val y = ByteArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) 0 else 255.toByte()
        }
        // The frame is used uncropped, with no horizontal flip.
        val source = PlanarYUVLuminanceSource(y, matrix.width, matrix.height, 0, 0, matrix.width, matrix.height, false)
        return BinaryBitmap(HybridBinarizer(source))
    }

    @Test
    fun decoderReadsRetailCodesAndFindsNothingInAnEmptyFrame() {
        val decoder = BarcodeDecoderHolder()
        assertEquals("5901234123457", ZebraRawPayload(decoder.decode(frame("5901234123457", BarcodeFormat.EAN_13))).text)
        assertEquals("ITEM-42", ZebraRawPayload(decoder.decode(frame("ITEM-42", BarcodeFormat.CODE_128))).text)
        // Every byte is -1, which is 255 unsigned, so the frame is all white and decoding it
        // throws NotFoundException.
        val blank = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(ByteArray(400 * 120) { -1 }, 400, 120, 0, 0, 400, 120, false)))
        assertThrows(NotFoundException::class.java) { decoder.decode(blank) }
        decoder.close()
    }

    @Test
    fun scanOpensTheScannerAndReturnsTheDecodedCodeOrTheCancel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With Unconfined, scan runs up to its first suspension before async returns.
        val scan = GlobalScope.async(Dispatchers.Unconfined) { BarcodeScannerFragment.scan(activity) }
        // Idling commits the transaction that shows the scanner fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val scanner = activity.supportFragmentManager.findFragmentByTag("InAppBarcodeScanner") as BarcodeScannerFragment
        // The dialog carries the token under which the pending scan was registered, and the bus
        // completes that entry.
        val token = scanner.requireArguments().getLong("request_token")
        assertTrue(ScanResultBus.pendingScans.containsKey(token))
        // What the frame listener delivers once zxing reads a frame.
        ScanResultBus.deliver(token, Result.success(ZebraRawPayload(BarcodeDecoderHolder().decode(frame("8901234567890", BarcodeFormat.EAN_13)))))
        // Idling lets the delivered result resume the suspended scan.
        shadowOf(Looper.getMainLooper()).idle()
        // getCompleted throws if the scan has not finished; otherwise it returns the Result
        // holding the code.
        assertEquals("8901234567890", scan.getCompleted().getOrThrow())

        // Closing the scanner reaches the caller as a cancel.
        val second = GlobalScope.async(Dispatchers.Unconfined) { BarcodeScannerFragment.scan(activity) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("InAppBarcodeScanner") as BarcodeScannerFragment
        // The close button is the only ImageButton directly under the dialog's root. single()
        // throws if there is none or more than one.
        val close = (dialog.requireView() as android.view.ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<ImageButton>().single()
        }
        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A cancel reaches the caller as a failed Result, not as a thrown exception.
        val failure = second.getCompleted().exceptionOrNull()
        assertNotNull(failure)
        assertEquals("Scan cancelled.", failure!!.message)
    }
}
