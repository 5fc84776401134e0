package com.oblelin.datafleepos.ui.products

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import app.scan.BarcodeScannerFragment
import app.scan.ScanResultBus
import app.scan.ZebraRawPayload
import coil.Coil
import com.google.zxing.BarcodeFormat
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.security.Security
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Adding a product on the edit screen with a photo (camera, crop, preview) and a scanned barcode, then saving it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class ProductPhotoJobTest {
    /** Coil's shared loader (made with this test's cache dir) and the key store stand-in live on in the JVM: later classes start without them. */
    @After
    fun release() {
        Coil.reset()
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    @Test
    fun aPhotoTakenWithTheCameraAndAScannedCodeAreSavedWithTheNewProduct() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        val session = CompletableFuture.runAsync {
            runBlocking { PurchaseSyncStore(app).saveProduct(ShopInfo("user-photo", "owner@example.com", "shop-photo", "CODE1")) }
        }
        await { session.takeIf { it.isDone } }.get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // FileProvider keeps its roots in a static cache that only its start clears, as a device does at
        // app start; here an earlier class's data dir would stay in it and the camera fall back to the gallery.
        app.contentResolver.acquireContentProviderClient(app.packageName + ".fileprovider")!!.close()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.productEditFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = host.childFragmentManager.primaryNavigationFragment as ProductEditFragment
        val view = screen.requireView()

        view.findViewById<View>(R.id.button_capture_product_front).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        // The camera app writes its picture into the file it was handed.
        screen.pendingPhotoFile!!.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        val crop = shadowOf(activity).nextStartedActivityForResult
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get())
        assertEquals(Activity.RESULT_OK, cropper.resultCode)
        shadowOf(activity).receiveResult(crop.intent, cropper.resultCode, cropper.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val photo = File(screen.currentImagePath)
        assertTrue(photo.length() > 0)

        // The scan button opens the in-app scanner (no Play services here); its frame reader delivers the code.
        view.findViewById<View>(R.id.button_scan_product_barcode).performClick()
        val scanner = await { activity.supportFragmentManager.findFragmentByTag("InAppBarcodeScanner") as BarcodeScannerFragment? }
        ScanResultBus.deliver(scanner.requireArguments().getLong("request_token"), Result.success(ZebraRawPayload(com.google.zxing.Result("8901234567890", null, null, BarcodeFormat.EAN_13))))
        val barcode = view.findViewById<EditText>(R.id.input_product_barcode)
        await { barcode.text.toString().takeIf { it == "8901234567890" } }

        view.findViewById<EditText>(R.id.input_product_name).setText("Red Apple")
        view.findViewById<EditText>(R.id.input_product_price).setText("25")
        view.findViewById<View>(R.id.button_save_product).performClick()
        // The screen shows the outcome (a failure as a toast) and closes on success; the saved product stays in its state.
        val saved = await { screen.viewModel.state.value.product }
        assertEquals("Red Apple", saved.name)
        assertEquals(photo.absolutePath, saved.imagePath)
        assertEquals("8901234567890", saved.barcode)
        assertEquals(25.0, saved.price, 0.001)
        assertTrue(host.navController.currentDestination?.id != R.id.productEditFragment)
    }
}
