package app.menu

import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductCategoryStylesTest {

    @Test
    fun illustrationLadderTakesTheFirstMatchingBranch() {
        // biryani is checked before the curry keywords (chicken).
        assertEquals(R.drawable.cat_biryani, ProductCategoryStyles.styleFor("Chicken Biryani", "").imageResId)
        // Tokens match with one trailing s ignored; 50g matches nothing.
        assertEquals(R.drawable.cat_snacks, ProductCategoryStyles.styleFor("Lays Chip 50g", "Snack").imageResId)
        // Nothing matches: the catalog's illustration for the category, and the box emoji.
        val plain = ProductCategoryStyles.styleFor("Widget", "Misc")
        assertEquals(CategoryCatalog.resolveCategory("Misc").illustrationResId, plain.imageResId)
        assertEquals("📦", plain.emoji)
        assertEquals("#F3F4F6", plain.backgroundColorHex)
    }

    @Test
    fun emojiLadderRunsSeparatelyFromTheIllustration() {
        val style = ProductCategoryStyles.styleFor("Chocolate Milk", "")
        assertEquals(R.drawable.cat_sweets, style.imageResId)
        assertEquals("🥛", style.emoji)
        assertEquals("#FFF8E1", style.backgroundColorHex)
    }
}
