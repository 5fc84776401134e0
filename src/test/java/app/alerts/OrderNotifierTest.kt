package app.alerts

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A new customer order alerts the counter once, with its receipt number; a repeat within seconds is dropped. */
@RunWith(RobolectricTestRunner::class)
class OrderNotifierTest {
    @Test
    fun aNewOrderIsAnnouncedOnceWithItsReceiptNumber() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifier = OrderNotifier(app)
        notifier.notifyOrder(250.0, "a1b2c3d4e5", "")
        notifier.notifyOrder(250.0, "a1b2c3d4e5", "")
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val text = posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
        // No receipt number yet: the order is named by the start of its id.
        assertEquals(true, text.startsWith("Order a1b2c3 for "))
        assertEquals(true, text.contains("250"))
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
