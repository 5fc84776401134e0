/*
 * Builds a bare bell FrameLayout that holds the count TextView and the dot View, with the ids
 * updateNotificationBadge looks up. The test calls it with unread counts of 7 and 150 and checks
 * the text and visibility it sets.
 */
package app.dashboard

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The dashboard bell's unread count, as the notification count collector draws it. */
@RunWith(RobolectricTestRunner::class)
class NotificationBadgeTest {
    @Test
    fun unreadCountReplacesTheDotAndStopsAt99() {
        val context = RuntimeEnvironment.getApplication()
        // The count starts GONE, so the VISIBLE check shows the update turned it on.
        val count = TextView(context).apply { id = R.id.text_notification_badge_count; visibility = View.GONE }
        val dot = View(context).apply { id = R.id.notification_badge_dot }
        val bell = FrameLayout(context).apply { addView(count); addView(dot) }
        updateNotificationBadge(bell, DashboardFragment(), 7)
        assertEquals("7", count.text.toString())
        assertEquals(View.VISIBLE, count.visibility)
        assertEquals(View.GONE, dot.visibility)
        // Any count above 99 is capped at the text "99+".
        updateNotificationBadge(bell, DashboardFragment(), 150)
        assertEquals("99+", count.text.toString())
    }
}
