/*
 * Drives the signed-in app through its scan paths under Robolectric. Each test gets an activity
 * and NavHostFragment from startSignedIn, moves to a screen, and saves a product through that
 * screen's own view model. It then sends key events the way a wedge scanner would and waits on the
 * cart, a toast or the product form. The camera path is covered by posting a decoded zxing result
 * to ScanResultBus under the scanner fragment's request token.
 */
package com.oblelin.datafleepos

import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import app.repository.awaitOnMainLooper
import app.scan.BarcodeScannerFragment
import app.scan.ScanResultBus
import app.scan.ZebraRawPayload
import com.google.zxing.BarcodeFormat
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import app.repository.startSignedIn

/** Scanned codes as a signed-in shop meets them: a keyboard-wedge scan on the selling screen, on Stock audit and on Products, the Products scan button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class BarcodeScanScreensTest {
    @After
    fun release() {
        Security.removeProvider("AndroidKeyStore")
    }

    /**
     * Returns the lambda's first non-null value, so a lambda ending in takeIf or ifEmpty { null }
     * waits for that exact state.
     */
    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    private fun start() = startSignedIn("shop-scan")

    /** What a keyboard-wedge scanner sends: the code's keys, then Enter, within a few milliseconds. */
    private fun wedgeScan(activity: MainActivity, code: String) {
        val now = SystemClock.uptimeMillis()
        // Every key event gets the same timestamp, so the code arrives as one instantaneous burst,
        // as scanner input does, rather than as typing.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())
            .forEach { activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(it, now, 0)) }
        // Only Enter's key-down is sent; the tests below show that this alone ends the scan.
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0))
    }

    private fun formBarcode(host: NavHostFragment): String {
        await { host.navController.currentDestination?.takeIf { it.id == R.id.productEditFragment } }
        // An empty barcode field maps to null, so this waits until the form is filled and then
        // returns its text.
        return await { host.childFragmentManager.primaryNavigationFragment?.view?.findViewById<EditText>(R.id.input_product_barcode)?.text?.toString()?.ifEmpty { null } }
    }

    @Test
    fun aWedgeScanOnTheSellingScreenAddsTheProductWithThatBarcodeAndAnUnknownCodeIsSaid() {
        val (activity, host) = start()
        host.navController.navigate(R.id.posFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? PosFragment }
        // The save runs on another thread under runBlocking, so await can keep driving the main
        // looper until the future completes; get then rethrows any failure from the save.
        val saved = CompletableFuture.runAsync {
            runBlocking { screen.viewModel.productRepository.saveProduct(null, "Masala Tea", "", "8901234567890", 2.5, 1.0, 5.0, "UNIT") }
        }
        await { saved.takeIf { it.isDone } }.get()

        wedgeScan(activity, "8901234567890")
        await { screen.viewModel.cartFlow.value.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Masala Tea" to 1.0), screen.viewModel.cartFlow.value.map { it.productName to it.quantity })

        // This code belongs to no saved product, and the screen reports it in a toast that names
        // the code.
        wedgeScan(activity, "4006381333931")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "No exact match for 4006381333931" } }
    }

    @Test
    fun aWedgeScanOnStockAuditCountsTheProductWithThatBarcodeAndASecondScanRaisesItsCount() {
        val (activity, host) = start()
        host.navController.navigate(R.id.settings_nav_graph)
        host.navController.navigate(R.id.stockAuditFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? StockAuditFragment }
        val saved = CompletableFuture.runAsync {
            runBlocking { screen.auditViewModel.productRepository.saveProduct(null, "Masala Tea", "", "8901234567890", 2.5, 1.0, 5.0, "UNIT") }
        }
        await { saved.takeIf { it.isDone } }.get()
        // Moves the main-looper clock on by one second before the first scan, giving the audit
        // screen time to settle with the saved product.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }

        wedgeScan(activity, "8901234567890")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Scanned: Masala Tea (Count: 1)" } }
        // Scanning the same code again raises the count to 2 and leaves the app on the audit
        // screen.
        wedgeScan(activity, "8901234567890")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Scanned: Masala Tea (Count: 2)" } }
        assertEquals(R.id.stockAuditFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun onProductsTheScanButtonAndAWedgeScanOpenTheFormFilledWithAnUnknownCode() {
        val (activity, host) = start()
        host.navController.navigate(R.id.productListFragment)
        await { host.childFragmentManager.primaryNavigationFragment?.view?.findViewById<android.view.View>(R.id.button_scan_barcode) }.performClick()
        // No camera on the host: the in-app scanner opens; a decoded frame reaches it as below.
        val scanner = await { activity.supportFragmentManager.findFragmentByTag("InAppBarcodeScanner") as? BarcodeScannerFragment }
        val frame = com.google.zxing.Result("4006381333931", null, null, BarcodeFormat.EAN_13)
        // The scanner fragment holds its request token in its arguments. A success delivered under
        // that token, carrying an EAN-13 frame, counts as the scan, and the form then opens filled
        // with that code.
        ScanResultBus.deliver(scanner.requireArguments().getLong("request_token"), Result.success(ZebraRawPayload(frame)))
        assertEquals("4006381333931", formBarcode(host))

        host.navController.navigate(R.id.productListFragment)
        await { host.childFragmentManager.primaryNavigationFragment?.view?.findViewById<android.view.View>(R.id.button_scan_barcode) }
        // The scan button's presence shows the list is back; one more second on the main looper
        // lets it settle before the wedge scan, which also opens the form for this unknown code.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        wedgeScan(activity, "5012345678900")
        assertEquals("5012345678900", formBarcode(host))
    }
}
