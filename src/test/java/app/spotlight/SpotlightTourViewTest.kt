/*
 * Places a SpotlightTourView over a frame that sits under a 120 px header, next to one target view
 * at a fixed margin. The first test checks that the cut-out rectangle is given in the overlay's
 * own coordinates, not the window's. The second test ends a tour right after it starts and checks
 * that only the skipped listener runs. Both tests run the main looper for two seconds so that the
 * posted work and the animations finish.
 */
package app.spotlight

import android.app.Activity
import android.graphics.RectF
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.oblelin.pos.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The walkthrough's spotlight overlay, added to a screen whose content sits below a 120 px header. */
@RunWith(RobolectricTestRunner::class)
class SpotlightTourViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The overlay and the views are built with the app theme, over the activity context.
     */
    private val context = ContextThemeWrapper(activity, R.style.Theme_RetailPos)
    private val screen = FrameLayout(context)
    private val target = View(context).apply { id = View.generateViewId() }
    private val overlay = SpotlightTourView(context)

    /**
     * The header takes the top 120 px and the frame fills the rest, so the frame's origin is 120
     * px below the top of the content.
     */
    init {
        activity.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(View(context), LinearLayout.LayoutParams(-1, 120))
            addView(screen, LinearLayout.LayoutParams(-1, -1))
        })
        // The target sits at 40,300 with a size of 200 by 80 inside the frame, which the overlay
        // fills.
        screen.addView(target, FrameLayout.LayoutParams(200, 80).apply { leftMargin = 40; topMargin = 300 })
        screen.addView(overlay, FrameLayout.LayoutParams(-1, -1))
    }

    private fun step(targetId: Int) = SpotlightStep(targetId, 1, 1, "Title", "Text", "Next", 12f, 0f)

    @Test
    fun theCutoutFramesTheTargetInTheOverlaysOwnCoordinates() {
        overlay.startTour(listOf(step(target.id)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // 40 + 200 = 240 and 300 + 80 = 380; the header's 120 px is not added, so the rectangle is
        // relative to the overlay.
        assertEquals(RectF(40f, 300f, 240f, 380f), overlay.highlightRect)
    }

    @Test
    fun backDuringTheFadeInSkipsTheTourWithoutCompletingIt() {
        val ended = mutableListOf<String>()
        overlay.onTourCompletedListener = { ended += "completed" }
        overlay.onTourSkippedListener = { ended += "skipped" }
        // The last step has no target, as the orders tour's "You're Done!" step.
        overlay.startTour(listOf(step(View.NO_ID)))
        // Ends the tour as skipped before the start animation has run.
        overlay.endTour(skipped = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Only the skip is reported; finishing the pending animation must not also report
        // completion.
        assertEquals(listOf("skipped"), ended)
    }
}
