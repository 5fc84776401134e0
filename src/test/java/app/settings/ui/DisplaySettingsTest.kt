/*
 * Drives the counter-display listeners directly and then reads the results back through
 * AccessibilityPrefs. The density listener maps a checked radio id to a grid density. The switch
 * listener's integer picks which preference a checked box writes. One prefs instance is both
 * written and read, so each assertion sees the listener's own write.
 */
package app.settings.ui

import accessibility.AccessibilityPrefs
import android.widget.CheckBox
import android.widget.RadioGroup
import org.robolectric.RuntimeEnvironment
import com.oblelin.datafleepos.data.local.DisplayDensity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The counter-display dialog's controls, as the selling screen reads them back. */
@RunWith(RobolectricTestRunner::class)
class DisplaySettingsTest {
    private val context: android.content.Context = RuntimeEnvironment.getApplication()
    private val prefs = AccessibilityPrefs(context)
    /**
     * A bare group; the listener under test is only given it as the source of the event.
     */
    private val group = RadioGroup(context)

    @Test
    fun pickedDensityIsWhatTheGridReads() {
        // The listener holds the same prefs object that the assertions read.
        val listener = DisplayDensityListener(prefs)
        listener.onCheckedChanged(group, R.id.radio_accessible)
        assertEquals(DisplayDensity.ACCESSIBLE, prefs.gridDensity())
        listener.onCheckedChanged(group, R.id.radio_comfortable)
        assertEquals(DisplayDensity.COMFORTABLE, prefs.gridDensity())
        // A cleared group (-1) falls back to the compact grid.
        listener.onCheckedChanged(group, -1)
        assertEquals(DisplayDensity.COMPACT, prefs.gridDensity())
    }

    @Test
    fun switchesWriteTheKeysTheirReadersUse() {
        // Index 0 is expected to turn on text-to-speech feedback.
        SettingsSwitchListener(prefs, 0).onCheckedChanged(CheckBox(context), true)
        assertTrue(prefs.isTtsFeedbackEnabled)
        SettingsSwitchListener(prefs, 3).onCheckedChanged(CheckBox(context), true)
        // Reads the raw key with a false default, so only the listener's write can make it true.
        assertTrue(prefs.prefs.getBoolean("pref_hide_billing_product_images", false))
    }
}
