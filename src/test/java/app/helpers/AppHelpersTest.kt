/*
 * Plain JUnit tests of AppHelpers with no Robolectric; resource ids are only compared, never
 * resolved. They cover CSV field escaping, how a sale ticket is matched to a table or to a quick
 * order, and which badge a licence entitlement produces.
 */
package app.helpers

import app.model.LicenseEntitlement
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shared rules behind the CSV exports, the table orders and the dashboard's licence badge. */
class AppHelpersTest {
    @Test
    fun csvFieldsAreQuotedWhenNeededAndGuardedAgainstFormulas() {
        assertEquals("Tea", AppHelpers.escapeCsvField("Tea"))
        // A comma causes quoting. An inner quote is doubled inside the quotes, and a newline is
        // also quoted.
        assertEquals("\"Tea, large\"", AppHelpers.escapeCsvField("Tea, large"))
        assertEquals("\"say \"\"hi\"\"\"", AppHelpers.escapeCsvField("say \"hi\""))
        assertEquals("\"two\nlines\"", AppHelpers.escapeCsvField("two\nlines"))
        // A leading =, - or @ gets an apostrophe prefix, so a spreadsheet does not read the field
        // as a formula.
        assertEquals("'=SUM(A1:A9)", AppHelpers.escapeCsvField("=SUM(A1:A9)"))
        assertEquals("'-5", AppHelpers.escapeCsvField("-5"))
        // The apostrophe is added first and the result is then quoted because of the comma.
        assertEquals("\"'@x,y\"", AppHelpers.escapeCsvField("@x,y"))
        assertEquals("", AppHelpers.escapeCsvField(""))
    }

    /**
     * Only the table id and note slots vary; the rest describes an in-progress dine-in ticket.
     */
    private fun ticket(tableId: String?, note: String?) = SaleEntity(
        "s1", "c1", "shop", "R-1", 10.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
        10.0, null, "CASH", null, "UNPAID", "staff", 1L, "PENDING", note, "DINE_IN", tableId, null, "POS",
        "IN_PROGRESS", null, null, null,
    )

    @Test
    fun aTicketBelongsToItsTableFromTheTableIdOrTheNote() {
        // A non-blank table id wins over the note and is trimmed.
        assertEquals("T1", AppHelpers.getTableName(ticket(" T1 ", "Table: Patio")))
        // When the table id is blank, the name is taken from the note after "Table: " and before "
        // | ".
        assertEquals("Patio 2", AppHelpers.getTableName(ticket("  ", "Table: Patio 2 | 3 guests")))
        assertNull(AppHelpers.getTableName(ticket(null, "Takeaway")))
        assertTrue(AppHelpers.isTicketForTable(ticket(null, "Table: Patio 2"), "Patio 2"))
        // Table names must match in full; a prefix is not enough.
        assertFalse(AppHelpers.isTicketForTable(ticket(null, "Table: Patio 2"), "Patio"))
        // A ticket with no table is a quick order.
        assertTrue(AppHelpers.isTicketForTable(ticket(null, null), "Quick Order"))
        // A ticket that has a table id is never a quick order.
        assertFalse(AppHelpers.isTicketForTable(ticket("T1", null), "Quick Order"))
    }

    /**
     * requiresPurchase is set to the opposite of access, so a locked entitlement always needs a
     * purchase.
     */
    private fun entitlement(status: LicenseStatus, access: Boolean, daysLeft: Int?, grace: Boolean = false) = LicenseEntitlement(
        ShopLicense("shop", status, expiryDate = null, plan = LicenseSource.DEMO, features = emptyMap(), planName = "", lastCheckedAt = 0L),
        access, daysLeft, "", !access, isGracePeriod = grace,
    )

    @Test
    fun theLicenceBadgeShowsLockGraceProOrTrialDays() {
        // Without access the badge shows the locked background and error tint, with no text.
        val locked = AppHelpers.buildLicenseBadge(entitlement(LicenseStatus.TRIAL_EXPIRED, access = false, daysLeft = 0))
        assertEquals(R.drawable.bg_dashboard_license_button_locked, locked.backgroundRes)
        assertEquals(R.color.color_error, locked.iconTintRes)
        assertNull(locked.text)
        assertEquals("GRACE", AppHelpers.buildLicenseBadge(entitlement(LicenseStatus.PREMIUM_ACTIVE, true, null, grace = true)).text)
        // A paid plan outside grace shows the diamond icon and no text.
        val pro = AppHelpers.buildLicenseBadge(entitlement(LicenseStatus.PREMIUM_ACTIVE, true, null))
        assertEquals(R.drawable.ic_license_diamond, pro.iconRes)
        assertNull(pro.text)
        assertEquals("5", AppHelpers.buildLicenseBadge(entitlement(LicenseStatus.TRIAL_ACTIVE, true, 5)).text)
        // A demo with no day count shows "0".
        assertEquals("0", AppHelpers.buildLicenseBadge(entitlement(LicenseStatus.DEMO, true, null)).text)
    }
}
