package app.billing

import android.content.Context
import android.net.ConnectivityManager
import app.currency.NetworkMonitor
import app.license.LicenseRepository
import app.logging.AppLogger
import app.menu.SystemClock2
import app.remote.RemoteShopFetcher
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An unacknowledged Play purchase of the shop while the purchase server cannot be reached: the
 * reconciler grants nothing, tries to acknowledge once, and holds further acknowledge attempts
 * for its cooldown. The Play client never connects here, so the purchase is the one last published
 * by the billing manager (set by the test; the app itself never gets one on this machine).
 */
@RunWith(RobolectricTestRunner::class)
class PlayPurchaseReconcilerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun purchase(shopId: String) = Purchase(
        """{"orderId":"GPA.0000-1","packageName":"${context.packageName}","productId":"sub_cloud_sync_pro_monthly",
           "purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-1",
           "obfuscatedAccountId":"$shopId","acknowledged":false}""",
        "signature"
    )

    @Test
    fun anUnverifiedPurchaseGrantsNothingAndIsAcknowledgedAtMostOncePerCooldown() = runBlocking {
        // No network: the purchase server is out of reach.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val licenses = LicenseRepository(context)
        val billing = BillingManager(context, AppLogger())
        billing.purchaseEvents.value = listOf(purchase("shop-1"))
        val reconciler = PlayPurchaseReconciler(
            billing, RemoteShopFetcher(context), licenses, NetworkMonitor(context), SystemClock2(), AppLogger(),
            CoroutineScope(Dispatchers.IO)
        )

        val first = reconciler.reconcilePurchases("shop-1", null) as RetryableFailure
        assertNull(first.license)
        assertTrue(first.ackAttempted)
        assertEquals(false, first.ackSucceeded)
        assertNull(licenses.readShopStatus("shop-1"))

        val second = reconciler.reconcilePurchases("shop-1", null) as RetryableFailure
        assertEquals(false, second.ackAttempted)
        assertNull(licenses.readShopStatus("shop-1"))

        // Another shop's purchase is not this shop's business.
        assertNull(reconciler.reconcilePurchases("shop-2", null))
    }
}
