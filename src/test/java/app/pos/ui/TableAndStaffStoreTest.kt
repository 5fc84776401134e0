package app.pos.ui

import app.datastore.parseStaffMembers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The restaurant's table list (TablePreferences, used by the table sheet and the send-to-kitchen picker) and the staff list the POS reads. */
@RunWith(RobolectricTestRunner::class)
class TableAndStaffStoreTest {
    private val tables = TablePreferences(RuntimeEnvironment.getApplication(), 13)

    @Test
    fun tablesAreKeptPerShopTrimmedAndWithoutDuplicates() {
        assertTrue(tables.addTable("  T1 ", "shopA"))
        assertTrue(tables.addTable("Patio 2", "shopA"))
        // The same name in another case is the same table.
        assertFalse(tables.addTable("t1", "shopA"))
        assertFalse(tables.addTable("   ", "shopA"))
        assertEquals(listOf("T1", "Patio 2"), tables.getTables("shopA"))
        assertEquals(emptyList<String>(), tables.getTables("shopB"))
        // A saved list is cleaned the same way and replaces the old one.
        tables.saveTables("shopB", listOf(" A ", "", "B", "A"), syncToFirestore = false)
        assertEquals(listOf("A", "B"), tables.loadTables("shopB"))
    }

    @Test
    fun theStaffListIsReadFromItsJsonAndBadTextGivesNone() {
        val staff = parseStaffMembers("""[{"id":"s1","name":"Asha","code":"S01","role":"Cashier"},{"name":"Ravi"}]""")
        assertEquals(listOf("Asha (S01)", "Ravi"), staff.map { it.displayName })
        assertEquals("Staff", staff[1].role)
        assertTrue(parseStaffMembers("").isEmpty())
        assertTrue(parseStaffMembers("{not json").isEmpty())
    }
}
