/*
 * Checks the reports screen's figures and its sales register export against sales written straight
 * to the database. A shop session is saved first, then MainActivity starts and its opening screens
 * are left to hand over before the reports screen is opened. Two completed sales are inserted
 * through the view model's sale DAO, one today and one ten days ago, and refresh() reloads the
 * figures. The test then reads the sale count for the default range and for 7 days, picks the
 * sales register in the export dialog, answers the document picker with a content URI whose output
 * stream is captured in memory, and checks that the written text holds a receipt number.
 */
package com.oblelin.datafleepos.ui.reports

import android.app.Activity
import app.repository.awaitOnMainLooper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import java.io.ByteArrayOutputStream
import java.security.Security
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reports of a signed-in shop: the 30-day figures count the stored sales, "7 days" only the recent one, and Export writes the sales register to the picked file. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class ReportsScreenTest {
    @After
    fun release() {
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    /**
     * Runs a suspending block on a pool thread and waits through await, so the main looper keeps
     * turning meanwhile; get() then rethrows any failure of the block.
     */
    private fun background(block: suspend () -> Unit) = CompletableFuture.runAsync { runBlocking { block() } }.let { job -> await { job.takeIf { it.isDone } }.get() }

    @Test
    fun figuresCountTheSaleAndExportWritesTheSalesRegister() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        // A stored shop session lets MainActivity start signed in.
        background { PurchaseSyncStore(app).saveProduct(ShopInfo("user-rep", "owner@example.com", "shop-rep", "CODE1")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 32 rounds of 50 ms real sleep and 250 ms of looper time give about 1.6 s of wall time
        // and 8 s of looper time for the first screens to hand over.
        repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.reportsFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? ReportsFragment }
        background {
            // Timestamps are now minus daysAgo days: sale 1 now, sale 2 864,000,000 ms (10 days)
            // back, so both fall in 30 days and only sale 1 in 7.
            for ((id, daysAgo) in listOf("1" to 0L, "2" to 10L)) screen.viewModel.reportsRepository.saleDao.insertSale(
                SaleEntity(
                    "s$id", "s$id", "shop-rep", "R-000$id", 40.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
                    40.0, null, "CASH", null, "PAID", "owner", System.currentTimeMillis() - daysAgo * 86_400_000L, "PENDING", null, "COUNTER", null, null, "POS", "COMPLETED", 40.0, 0.0, null,
                )
            )
        }
        // The sales went in through the DAO behind the view model, so the figures are reloaded
        // explicitly.
        screen.viewModel.refresh()
        val view = screen.requireView()
        // takeIf gives a non-null value only once the count reads 2, which ends the wait.
        await { "".takeIf { view.findViewById<TextView>(R.id.reports_sale_count).text.toString() == "2" } }
        view.findViewById<View>(R.id.button_date_7d).performClick()
        // After the 7-day chip, only the sale from today is counted.
        await { "".takeIf { view.findViewById<TextView>(R.id.reports_sale_count).text.toString() == "1" } }

        view.findViewById<TextView>(R.id.button_export).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 1 of the export dialog's list is the sales register; the click below relies on
        // that position.
        assertEquals("Sales History Register (CSV)", list.adapter.getItem(1).toString())
        // The item view is taken from the adapter so the list's click handling runs as for a real
        // tap.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        // The document the system picker hands back, kept in memory here.
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Asales.csv")
        // The picked document is backed by this buffer: the shadow content resolver hands it out
        // as the URI's output stream.
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStreamSupplier(document) { written }
        // RESULT_OK with the URI as data is what the system picker returns for a created document.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sales history exported successfully." } }
        // R-0001 is the receipt number of the sale made today.
        assertTrue(written.toString().contains("R-0001"))
    }
}
