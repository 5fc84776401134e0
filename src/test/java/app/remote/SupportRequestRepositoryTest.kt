/*
 * Submits one support request through SupportRequestRepository and reads it back with
 * fetchRequests for its shop. Each stored field is checked against where it comes from: ShopInfo,
 * SettingsEntity, or the message and diagnostics text. The test body runs inside onWorker, because
 * the repository's Firebase calls finish only while Robolectric's paused main looper is being run.
 */
package app.remote

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.model.ShopInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import android.os.Looper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SupportRequestRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun firebase() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:test").setProjectId("pos-test").setApiKey("test").build())
        }
    }

    /** Runs [block] off the main thread while the main looper (where the tasks' continuations run) keeps turning. */
    private fun <T> onWorker(block: suspend () -> T): T {
        // Dispatchers.IO keeps the block off the test thread, which has to stay free to drive the
        // looper. Blocking the test thread on the block directly would leave queued continuations
        // unrun.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        // The loop polls instead of blocking: each pass runs everything queued on the main looper,
        // then sleeps 5 ms rather than spinning.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The deferred is already complete at this point, so runBlocking returns at once and
        // rethrows any exception raised by block.
        return runBlocking { result.await() }
    }

    @Test
    fun submittedRequestIsSavedWithItsFieldsAndListedForItsShopOnly() = onWorker {
        val repository = SupportRequestRepository(context)
        // The first two arguments are the user id and the e-mail, as the checks on authUid and
        // email below confirm.
        val shop = ShopInfo("user-7", "owner@corner.test", "shop-sr", "C7")
        val settings = SettingsEntity(shopId = "shop-sr", shopName = "Corner Store", ownerName = "Asha", contactPhone = "9876543210", city = "Pune")

        // The final argument is null, and the saved row then has no attachmentUrl key.
        repository.submitRequest(shop, settings, "Printer does not print", "Device X\nAndroid 14", null)

        val rows = repository.fetchRequests("shop-sr")
        assertEquals(1, rows.size)
        val row = rows.single()
        assertEquals("shop-sr", row["shopId"])
        assertEquals("Corner Store", row["shopName"])
        assertEquals("Asha", row["ownerName"])
        // No signed-in user and no contact e-mail: the session's e-mail and user id stand in.
        assertEquals("owner@corner.test", row["email"])
        assertEquals("user-7", row["authUid"])
        assertEquals("9876543210", row["phone"])
        assertEquals("Pune", row["city"])
        assertEquals("Printer does not print", row["message"])
        assertEquals("Device X\nAndroid 14", row["diagnosticsPayload"])
        assertEquals("NEW", row["status"])
        assertFalse(row.containsKey("attachmentUrl"))
        // The remote copy was found and merged in, so the row carries its document id.
        assertNotNull(row["id"])
        // A request just submitted with status NEW is not counted as archived.
        assertFalse(repository.isArchived("shop-sr", row))

        // Rows are filtered by shop id, so another shop gets an empty list.
        assertTrue(repository.fetchRequests("other-shop").isEmpty())
    }
}
