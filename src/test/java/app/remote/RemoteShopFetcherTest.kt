/*
 * Checks RemoteShopFetcher.fetchShopData against Firestore across three states. With neither
 * record it returns null. With only merchants/{shop} it takes that document's status and expiry.
 * Once shops/{shop}/license/main exists, it takes that document's status and features. Status
 * strings are mapped to LicenseStatus values, and SUSPENDED comes back as BLOCKED.
 */
package app.remote

import app.model.LicenseStatus
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteShopFetcherTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun firebase() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:test").setProjectId("pos-test").setApiKey("test").build())
        }
    }

    @Test
    fun licenseDocumentWinsOverTheMerchantRecordAndNoRecordMeansNoLicense() = runBlocking {
        val db = FirebaseFirestore.getInstance()
        val fetcher = RemoteShopFetcher(context)
        // shop-none has no document under either path, so the result is null rather than some
        // default license.
        assertNull(fetcher.fetchShopData("shop-none"))

        // Only the merchant record: its status and a server timestamp expiry are read.
        db.document("merchants/shop-lic").set(mapOf("status" to "TRIAL_ACTIVE", "expiryDate" to Timestamp(Date(5_000L)))).await()
        val fromMerchant = fetcher.fetchShopData("shop-lic")!!
        assertEquals(LicenseStatus.TRIAL_ACTIVE, fromMerchant.status)
        // The Firestore Timestamp comes back as epoch milliseconds: Date(5_000L) reads as 5_000L.
        assertEquals(5_000L, fromMerchant.expiryDate)

        // A license document takes over; a suspended shop reads as blocked.
        db.document("shops/shop-lic/license/main").set(mapOf("status" to "SUSPENDED", "features" to mapOf("cloudSync" to true))).await()
        // The merchant document still says TRIAL_ACTIVE, so getting BLOCKED here shows that the
        // license document is read in preference to it.
        val fromLicense = fetcher.fetchShopData("shop-lic")!!
        assertEquals(LicenseStatus.BLOCKED, fromLicense.status)
        assertEquals(mapOf("cloudSync" to true), fromLicense.features)
    }
}
