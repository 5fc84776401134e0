/*
 * Drives the owner PIN dialog through its lockout. Four wrong PINs leave Unlock enabled, with a
 * count in the warning. The fifth disables Unlock, shows the recovery section, and leaves a
 * failure count of five and a lockout deadline in the activity's prefs. A reopened dialog then
 * reads that deadline and stays locked. The unlock callback is the only result channel and must
 * stay untouched on failure.
 */
package com.oblelin.datafleepos

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The owner PIN dialog (MainActivity.showPinDialog, PinUnlockClickListener): five wrong PINs lock it for 60 s. */
@RunWith(RobolectricTestRunner::class)
class StaffPinLockoutTest {
    @Test
    fun fiveWrongPinsLockTheKeypadForSixtySeconds() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.lastNavRoute = "1234" // the owner PIN as the settings row hands it on
        var unlocked: Boolean? = null
        activity.showPinDialog { unlocked = it }
        val dialog = ShadowDialog.getLatestDialog()
        val pin = dialog.findViewById<TextInputEditText>(R.id.edit_pin)
        val unlock = dialog.findViewById<MaterialButton>(R.id.btn_save)
        val warning = dialog.findViewById<TextView>(R.id.text_attempt_warning)
        // Each click reads the field, so the text is set before every press; the warning counts
        // attempts out of five.
        repeat(4) { pin.setText("0000"); unlock.performClick() }
        assertEquals("Incorrect PIN (4/5 attempts).", warning.text.toString())
        assertTrue(unlock.isEnabled)

        // Taken just before the fifth try so the stored deadline can be bounded on both sides: at
        // least before + 60 000 ms and at most now + 60 000 ms.
        val before = System.currentTimeMillis()
        pin.setText("0000"); unlock.performClick()
        assertEquals("Too many failed attempts. Keypad locked for 60s.", warning.text.toString())
        assertFalse(unlock.isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_support_recovery).visibility)
        // Null means the callback was never invoked, with either true or false.
        assertNull(unlocked)
        assertEquals(5, activity.getFailedPinAttempts())
        val until = activity.prefs.getLong("lockout_until_ms", 0L)
        assertTrue(until >= before + 60_000 && until <= System.currentTimeMillis() + 60_000)

        // Opened again during the lockout, the dialog keeps Unlock disabled and says how long is left.
        activity.showPinDialog { unlocked = it }
        val again = ShadowDialog.getLatestDialog()
        assertFalse(again.findViewById<MaterialButton>(R.id.btn_save).isEnabled)
        assertTrue(again.findViewById<TextView>(R.id.text_attempt_warning).text.startsWith("Too many failed attempts. Try again in"))
    }
}
