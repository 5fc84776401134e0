package app.util2

import app.sync.RemoteCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The name rules that voice input and the catalogue sync match products and categories by. */
class AppUtilsTest {
    @Test
    fun nameVariantsDropBracketsSplitCombinedNamesAndApplySynonyms() {
        assertEquals(
            listOf("chicken biryani (full)", "chicken biryani", "chicken biriyani", "full"),
            AppUtils.generateNameVariants(" Chicken Biryani (Full) ").toList(),
        )
        assertEquals(
            listOf("chai/coffe", "chai coffe", "tea coffee", "chai", "tea", "coffe", "coffee"),
            AppUtils.generateNameVariants("Chai/Coffe").toList(),
        )
    }

    @Test
    fun similarityRanksExactThenEdgeThenInnerMatchesThenTokensThenEditDistance() {
        assertEquals(1.0, AppUtils.stringSimilarity("tea", "tea"), 0.0)
        assertEquals(0.95, AppUtils.stringSimilarity("burger", "burger cheese"), 0.0)
        assertEquals(0.94, AppUtils.stringSimilarity("beef", "big beef burger"), 0.0)
        assertEquals(6.0 / 13 * 0.85, AppUtils.stringSimilarity("burger cheese", "burger"), 1e-9)
        // A short inner name is not enough for the containment rule: it falls to edit distance.
        assertEquals(1.0 - 10.0 / 13, AppUtils.stringSimilarity("burger cheese", "ese"), 1e-9)
        assertEquals(0.85, AppUtils.stringSimilarity("beef burger", "burger beef"), 1e-9)
        assertEquals(1.0 - 1.0 / 6, AppUtils.stringSimilarity("coffee", "toffee"), 1e-9)
    }

    @Test
    fun remoteCategoryBecomesASyncedRowWithBlankTextsCleared() {
        val remote = RemoteCategory("k", "r1", "  Snacks ", "", " ", null, 3, true, false, 10L, 20L)
        val row = AppUtils.toCategoryEntity(remote, "shop1", "c9", "/img/c9.png")
        assertEquals("c9", row.id)
        assertEquals("shop1", row.shopId)
        assertEquals("Snacks", row.name)
        assertNull(row.iconName)
        assertNull(row.colorHex)
        assertNull(row.imageUrl)
        assertEquals("/img/c9.png", row.localImagePath)
        assertEquals("SYNCED", row.syncStatus)
        // A row with a local image (or an icon, colour, URL, another sort order, or inactive) has
        // content of its own; a bare active row at sort order 0 is empty.
        assertFalse(AppUtils.isEmptyCategory(row))
        assertTrue(AppUtils.isEmptyCategory(row.copy(localImagePath = null, sortOrder = 0)))
        assertFalse(AppUtils.isEmptyCategory(row.copy(localImagePath = null, sortOrder = 0, isActive = false)))
    }

    @Test
    fun nameKeysIgnoreCaseAndOuterSpaces() {
        val key = AppUtils.hashName(" Tea")
        assertEquals(key, AppUtils.hashName("tea"))
        assertEquals(42, key.length)
        assertTrue(key.startsWith("n_"))
        assertFalse(key == AppUtils.hashName("coffee"))
    }
}
