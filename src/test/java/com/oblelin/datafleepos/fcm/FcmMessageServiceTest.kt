package com.oblelin.datafleepos.fcm

import android.Manifest
import app.repository.offMain
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.datastore.preferences.core.edit
import app.activitytasks.AppComponentImpl
import app.license.PurchaseSyncStore
import app.license.getSessionDataStore
import app.model.ShopInfo
import com.google.firebase.messaging.RemoteMessage
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.RetailPosApp
import java.security.Security
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The push-message service as the system starts it: an admin broadcast for the shop is stored and shown. */
@RunWith(RobolectricTestRunner::class)
class FcmMessageServiceTest {
    private val app = RuntimeEnvironment.getApplication() as RetailPosApp

    /** The session and the key store stand-in go again, so that later test classes start as they did without them. */
    @After
    fun cleanUp() {
        offMain { app.getSessionDataStore().edit { it.clear() } }
        Security.removeProvider("AndroidKeyStore")
    }

    @Test
    fun anAdminBroadcastForTheShopIsStoredAndShown() {
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        offMain { PurchaseSyncStore(app).saveProduct(ShopInfo("user-fcm", "owner@example.com", "shop-fcm", "CODE1")) }
        // The system creates the service (Hilt injects it in onCreate) and hands it the message.
        val service = Robolectric.buildService(OblelinFirebaseMessagingService::class.java).create().get()
        val message = mapOf("type" to "ADMIN_BROADCAST", "shopId" to "shop-fcm", "notificationId" to "b-1",
            "title" to "Closed on Monday", "message" to "The store service pauses for upgrades.", "priority" to "HIGH")
        service.onMessageReceived(RemoteMessage.Builder("shop-fcm").setData(message).build())

        // The service handles the message on its own IO scope; the system notification comes after the row.
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = offMain {
            while (shadowOf(manager).allNotifications.isEmpty()) Thread.sleep(20)
            shadowOf(manager).allNotifications.single()
        }
        val stored = offMain { AppComponentImpl.notificationDao(app.component).findById("b-1") }!!
        assertEquals("shop-fcm", stored.shopId)
        assertEquals("WARNING", stored.priority)
        assertEquals("Closed on Monday", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("admin_broadcasts_high", posted.channelId)
    }
}
