package app.language

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** The app language chosen in settings, as the settings repository reads it back for the fallback country. */
@RunWith(RobolectricTestRunner::class)
class LanguageManagerTest {
    private val manager = LanguageManager(RuntimeEnvironment.getApplication())

    @Test
    fun savedLanguageIsTheSelectedTagAndAutoFollowsTheDevice() {
        manager.saveLanguage("en-IN")
        assertEquals("en-in", manager.getSelectedLanguageTag())
        // "auto" and a blank code store no choice, so the device (or per-app) locale answers.
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.FRANCE)
            manager.saveLanguage("auto")
            assertEquals("fr-fr", manager.getSelectedLanguageTag())
        } finally {
            Locale.setDefault(before)
        }
    }
}
