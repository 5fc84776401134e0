/*
 * Picks an illustration, an emoji and a background colour for a product from its name and category
 * text. styleFor first checks a shared 512-entry LRU cache. On a miss it lowercases and tokenises
 * the category and name together, then runs two independent keyword ladders: one picks the
 * drawable, the other picks the emoji and colour. Category-only lookups skip both ladders and take
 * their look from CategoryCatalog. Every computed style is cached under the raw inputs, so
 * repeated lookups reuse it.
 */
package app.menu

import android.util.LruCache
import com.oblelin.pos.R

object ProductCategoryStyles {
    /**
     * Splits on runs of anything other than ASCII letters and digits, so "chicken-65 fry" yields
     * the tokens chicken, 65 and fry.
     */
    private val NON_ALPHANUMERIC_PATTERN = "[^a-zA-Z0-9]+".toRegex()

    // Memoized styles keyed by (name, category)
    private val styleCache = LruCache<Pair<String, String>, ProductEmojiStyle>(512)

    /**
     * The cache key uses the raw strings, so "Milk" and "milk " are cached separately even though
     * they resolve to the same style.
     */
    fun styleFor(nameRaw: String, categoryRaw: String): ProductEmojiStyle {
        val key = Pair(nameRaw, categoryRaw)
        // The lock covers only the get here and the put at the end. Two threads that miss on the
        // same key can both compute a style, and the later put replaces the earlier one.
        synchronized(styleCache) {
            styleCache.get(key)?.let { return it }
        }
        var resId: Int? = R.drawable.cat_grocery

        val cat = categoryRaw.lowercase().trim()
        val name = nameRaw.lowercase().trim()
        // The category comes first in the combined text, so a keyword in either the category or
        // the name can trigger a branch.
        val combined = "$cat $name"

        // A category of "Snacks" and a name of "Lays Chips 50g" give the tokens snacks, lays,
        // chips and 50g. A token such as 50g matches no keyword.
        val words = NON_ALPHANUMERIC_PATTERN.split(combined).filter { it.isNotBlank() }.toSet()

        // Multi-word keywords match as substrings; single words match a token, ignoring a trailing plural "s"
        fun matchesAny(vararg keywords: String): Boolean {
            return keywords.any { rawKeyword ->
                val k = rawKeyword.lowercase()
                if (k.contains(" ")) {
                    return@any combined.contains(k)
                }
                // Single keywords match whole tokens only, with one trailing s ignored on either
                // side. So egg matches eggs, chips matches chip, and cat does not match catfood.
                words.contains(k) || words.any { word ->
                    word == k || 
                    (word.endsWith("s") && word.removeSuffix("s") == k) || 
                    (k.endsWith("s") && k.removeSuffix("s") == word)
                }
            }
        }

        val defaultStyle = if (nameRaw.isBlank() && categoryRaw.isNotBlank()) {
            // Category-only lookups use the catalog's background and illustration without an emoji
            val catalogPreset = app.menu.CategoryCatalog.resolveCategory(categoryRaw)
            // Requires the catalog preset to have a non-null illustrationResId, otherwise the !!
            // throws NullPointerException.
            ProductEmojiStyle("", catalogPreset.bgTintHex, catalogPreset.illustrationResId!!)
        } else {
            // The first matching branch wins, so the order of checks decides ties. "chicken
            // biryani" gets the biryani drawable because the curry check for chicken comes later.
            if (matchesAny("biryani", "biriyani", "rice", "meals", "choru", "pulao", "fried rice", "mandi", "kabsa")) {
                resId = R.drawable.cat_biryani
            } else if (matchesAny("bread", "breads", "roti", "rotis", "parotta", "parottas", "porotta", "naan", "naans", "chapati", "chapatis", "dosa", "dosas", "kulcha", "appam", "toast", "bun", "bakery")) {
                resId = R.drawable.cat_bread
            } else if (matchesAny("seafood", "fish", "prawn", "prawns", "shrimp", "crab", "crabs", "meen")) {
                resId = R.drawable.cat_seafood
            } else if (matchesAny("meat", "starter", "starters", "kebab", "kebabs", "tikka", "tandoori", "grill", "mutton")) {
                resId = R.drawable.cat_meat
            } else if (matchesAny("curry", "curries", "masala", "roast", "gravy", "beef", "chicken", "noodle", "noodles", "maggi", "pasta", "instant food")) {
                resId = R.drawable.cat_curry
            } else if (matchesAny("snack", "snacks", "fry", "65", "samosa", "samosas", "bdf", "roll", "rolls", "cutlet", "cutlets", "biscuit", "biscuits", "cookie", "cookies", "chip", "chips", "namkeen", "bhujia", "mixture", "wafer", "wafers")) {
                resId = R.drawable.cat_snacks
            } else if (matchesAny("drink", "drinks", "beverage", "beverages", "juice", "juices", "tea", "chai", "coffee", "shake", "shakes", "soda", "water", "mojito", "cooler", "coke", "pepsi", "sprite", "frooti", "maaza")) {
                resId = R.drawable.cat_drinks
            } else if (matchesAny("chocolate", "chocolates", "sweet", "sweets", "candy", "dessert", "desserts", "dairy milk", "kitkat", "halwa", "laddu")) {
                resId = R.drawable.cat_sweets
            } else if (matchesAny("pharmacy", "medical", "health", "healthcare", "medicine", "tablet", "syrup", "capsule", "balm", "dettol", "vicks", "first aid", "bandage") ||
                matchesAny("care", "soap", "shampoo", "cream", "lotion", "paste", "colgate", "pepsodent", "facewash", "conditioner", "personal care", "cosmetic", "beauty")) {
                // Pharmacy keywords and personal-care keywords share the same drawable.
                resId = R.drawable.cat_pharmacy
            } else if (matchesAny("detergent", "wash", "cleaning", "home care", "cleaner", "dishwash", "surf", "ariel", "vim", "rin", "harpic", "lizol", "colin")) {
                resId = R.drawable.cat_general_retail
            } else if (matchesAny("grocer", "groceries", "salt", "sugar", "atta", "flour", "oil", "ghee", "dal", "dhal", "pulses", "grain", "grains", "wheat", "spice", "spices", "turmeric", "chilli", "coriander", "mustard", "cumin", "pepper") ||
                matchesAny("dairy", "milk", "butter", "cheese", "paneer", "curd", "yogurt")) {
                resId = R.drawable.cat_grocery
            } else if (matchesAny("stationery", "book", "books", "notebook", "pen", "pencil", "paper")) {
                resId = R.drawable.cat_stationery
            } else if (matchesAny("clothing", "cloth", "shirt", "pant", "t-shirt", "dress", "apparel")) {
                resId = R.drawable.cat_clothing
            } else if (matchesAny("pet", "pets", "dog", "cat")) {
                resId = R.drawable.cat_pet_store
            } else {
                // With no keyword hit, the illustration comes from the catalog for the category
                // and may be null.
                resId = app.menu.CategoryCatalog.resolveCategory(categoryRaw).illustrationResId
            }

            // The emoji ladder runs separately from the illustration ladder and in its own order.
            // "Chocolate Milk" therefore gets the sweets drawable but the milk emoji on #FFF8E1.
            if (matchesAny("milk", "dairy", "cream")) {
                ProductEmojiStyle("🥛", "#FFF8E1", resId)
            } else if (matchesAny("bread", "breads", "bakery", "bun", "buns", "toast", "cake", "cakes")) {
                ProductEmojiStyle("🍞", "#FFF3E0", resId)
            } else if (matchesAny("detergent", "soap", "wash", "shampoo", "cleaning")) {
                ProductEmojiStyle("🧴", "#E0F7FA", resId)
            } else if (matchesAny("noodle", "noodles", "maggi", "ramen", "pasta")) {
                ProductEmojiStyle("🍜", "#FBE9E7", resId)
            } else if (matchesAny("water", "drink", "drinks", "beverage", "beverages", "juice", "juices", "soda", "coke")) {
                ProductEmojiStyle("🥤", "#E3F2FD", resId)
            } else if (matchesAny("coffee", "tea", "chai")) {
                ProductEmojiStyle("☕", "#EFEBE9", resId)
            } else if (matchesAny("snack", "snacks", "chip", "chips", "biscuit", "biscuits", "cookie", "cookies")) {
                ProductEmojiStyle("🍪", "#FFF3E0", resId)
            } else if (matchesAny("egg", "eggs")) {
                ProductEmojiStyle("🥚", "#FFFDE7", resId)
            } else if (matchesAny("meat", "chicken", "beef", "fish", "mutton")) {
                ProductEmojiStyle("🍗", "#FFEBEE", resId)
            } else if (matchesAny("veg", "vegetable", "vegetables", "fruit", "fruits", "apple", "banana", "onion", "potato")) {
                ProductEmojiStyle("🍎", "#F1F8E9", resId)
            } else if (matchesAny("chocolate", "candy", "sweet", "sweets")) {
                ProductEmojiStyle("🍫", "#EFEBE9", resId)
            } else if (matchesAny("oil", "ghee")) {
                ProductEmojiStyle("🛢\uFE0F", "#FFF8E1", resId)
            } else if (matchesAny("rice", "wheat", "flour", "dal", "grain")) {
                ProductEmojiStyle("🌾", "#FFF8E1", resId)
            } else {
                // Names that match no emoji keyword get a box emoji on a light grey background,
                // keeping whatever illustration was chosen above.
                ProductEmojiStyle("📦", "#F3F4F6", resId)
            }
        }

        synchronized(styleCache) {
            // Category-only styles are cached too, under a key with a blank name.
            styleCache.put(key, defaultStyle)
        }
        return defaultStyle
    }
}
