/*
 * Checks SettingsValidator.applyChanges, which takes the current settings, a map of remote
 * key/value changes and a time, and returns an updated copy of the settings. The first test
 * applies four accepted changes, checks each new value and checks that the time is recorded. The
 * second test expects every bad input to throw InvalidInputException rather than return a partly
 * changed copy.
 */
package app.settings

import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SettingsValidatorTest {
    /**
     * The fixed starting settings; each call below passes it in and reads only the returned copy.
     */
    private val current = SettingsEntity(shopId = "shop-1", shopName = "Corner Store")

    @Test
    fun remoteChangeIsAppliedAndStamped() {
        val updated = SettingsValidator.applyChanges(
            current, mapOf("taxRatePercent" to 12.5, "printerPaperWidthMm" to 80.7, "shopName" to "New Name", "invoiceTemplate" to "CAFE"), 1234L,
        )
        assertEquals("CAFE", updated.invoiceTemplate)
        assertEquals(12.5, updated.taxRatePercent, 0.0)
        // A fractional width of 80.7 is expected to become 80, so the value is cut down, not
        // rounded up.
        assertEquals(80, updated.printerPaperWidthMm)
        assertEquals("New Name", updated.shopName)
        // The third argument to applyChanges is what ends up in updatedAt.
        assertEquals(1234L, updated.updatedAt)
    }

    @Test
    fun rejectedKeyOrValueFailsTheWholeChange() {
        // Even an empty map of changes is refused.
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, emptyMap(), 1L) }
        // Keys outside the accepted set, such as licenseKey and staffPin, fail instead of being
        // ignored.
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("licenseKey" to "x"), 1L) }
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("staffPin" to "1234"), 1L) }
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("printerPaperWidthMm" to 57.9), 1L) }
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("shopName" to "  "), 1L) }
        // A tax rate just over 100 percent is rejected.
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("taxRatePercent" to 100.01), 1L) }
        // Template names are matched exactly: a lower-case name is not a template.
        assertThrows(InvalidInputException::class.java) { SettingsValidator.applyChanges(current, mapOf("invoiceTemplate" to "modern"), 1L) }
    }
}
