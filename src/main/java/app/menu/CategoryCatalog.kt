/*
 * Maps menu categories to fixed icon-and-color presets, either by an exact preset id or by
 * guessing from a free-text category name. The preset list is built once, when the object is first
 * used. findByKey searches that list by id. resolveCategory turns a name into a key through
 * ordered keyword checks, then looks the key up with findByKey. Every call to resolveCategory
 * returns a preset, because unmatched names fall back to the general entry.
 */
package app.menu

import com.oblelin.pos.R

/**
 * Holds no mutable state; the only data is the read-only preset list below.
 */
object CategoryCatalog {

    fun findByKey(key: String?): CategoryIconPreset? {
        // Null, empty and whitespace-only keys return null without scanning the list.
        if (key == null || key.isBlank()) return null
        // Returns the first preset whose id equals the key ignoring case, so "CAFE" finds the cafe
        // entry and an unknown key gives null.
        return categories.find { it.id.equals(key, ignoreCase = true) }
    }

    /**
     * Each entry passes its id first, and that id is what findByKey compares. Ids are unique here,
     * so lookups never depend on list order. The label can differ from the id: stationery is
     * labelled Books and pharmacy Medical. Bakery, meat and seafood reuse one drawable in both
     * drawable slots.
     */
    val categories:List<CategoryIconPreset> = listOf(
         CategoryIconPreset("street_food", "Street Food", R.drawable.ic_cat_preset_food, R.drawable.cat_food_truck, "#FFF7ED", "#EA580C"),
        CategoryIconPreset("food", "Food", R.drawable.ic_cat_preset_food, R.drawable.cat_biryani, "#FFF7ED", "#EA580C"),
        CategoryIconPreset("curry", "Curries", R.drawable.ic_cat_preset_food, R.drawable.cat_curry, "#FFF7ED", "#C2410C"),
        CategoryIconPreset("restaurant", "Dining", R.drawable.ic_cat_preset_food, R.drawable.cat_restaurant, "#FFF7ED", "#DC2626"),
        CategoryIconPreset("cafe", "Cafe", R.drawable.ic_cat_preset_drink, R.drawable.cat_cafe, "#FFFBEB", "#D97706"),
        CategoryIconPreset("beverages", "Drinks", R.drawable.ic_cat_preset_drink, R.drawable.cat_drinks, "#EFF6FF", "#2563EB"),
        CategoryIconPreset("snacks", "Snacks", R.drawable.ic_cat_preset_cookie, R.drawable.cat_snacks, "#FEF3C7", "#D97706"),
        CategoryIconPreset("sweets", "Sweets", R.drawable.ic_cat_preset_cookie, R.drawable.cat_sweets, "#FFF1F2", "#E11D48"),
        CategoryIconPreset("grocery", "Grocery", R.drawable.ic_cat_preset_cart, R.drawable.cat_grocery, "#F0F9FF", "#0284C7"),
        CategoryIconPreset("general", "General", R.drawable.ic_cat_preset_box, R.drawable.cat_general_retail, "#FFF7ED", "#C2410C"),
        CategoryIconPreset("personal_care", "Salon & Care", R.drawable.ic_cat_preset_bottle, R.drawable.cat_salon, "#F5F3FF", "#7C3AED"),
        CategoryIconPreset("stationery", "Books", R.drawable.ic_cat_preset_book, R.drawable.cat_stationery, "#ECFDF5", "#059669"),
        CategoryIconPreset("clothing", "Clothing", R.drawable.ic_cat_preset_shirt, R.drawable.cat_clothing, "#FFF1F2", "#E11D48"),
        CategoryIconPreset("electronics", "Electronics", R.drawable.ic_cat_preset_box, R.drawable.cat_electronics, "#F0F9FF", "#0284C7"),
        CategoryIconPreset("pharmacy", "Medical", R.drawable.ic_cat_preset_pill, R.drawable.cat_pharmacy, "#EFF6FF", "#2563EB"),
        CategoryIconPreset("pets", "Pets", R.drawable.ic_cat_preset_pet, R.drawable.cat_pet_store, "#F0FDFA", "#0D9488"),
        CategoryIconPreset("bakery", "Bakery", R.drawable.cat_bread, R.drawable.cat_bread, "#FFF3E0", "#D97706"),
        CategoryIconPreset("meat", "Meat", R.drawable.cat_meat, R.drawable.cat_meat, "#FFEBEE", "#DC2626"),
        CategoryIconPreset("seafood", "Seafood", R.drawable.cat_seafood, R.drawable.cat_seafood, "#E0F2FE", "#0284C7"),
        CategoryIconPreset("gym", "Gym & Fitness", R.drawable.ic_cat_preset_box, R.drawable.cat_gym, "#FEF2F2", "#EF4444"),
        CategoryIconPreset("hardware", "Hardware", R.drawable.ic_cat_preset_box, R.drawable.cat_hardware, "#F8FAFC", "#475569"),
        CategoryIconPreset("florist", "Flowers & Gifts", R.drawable.ic_cat_preset_bottle, R.drawable.cat_florist, "#FDF2F8", "#DB2777"),
        CategoryIconPreset("laundry", "Laundry", R.drawable.ic_cat_preset_shirt, R.drawable.cat_laundry, "#EFF6FF", "#3B82F6"))

    /**
     * Tests plain substrings, not whole words, so "Veg Momos" hits momo and "Medicine" hits med;
     * only dog, cat and pet must stand as words (plural allowed), so "Category" is not a pet name.
     * The first hit decides: "Masala Chai" reaches curry through masala before the beverages group
     * sees chai, and "Chicken Biryani" lands in restaurant before the meat group is tried. A blank
     * name matches nothing and returns general. The final fallback's !! requires a "general" entry
     * in categories, or every unmatched name throws NullPointerException. A group whose key were
     * missing would also fall through to general.
     */
    fun resolveCategory(categoryName: String): CategoryIconPreset {
        // Lowercasing here makes every keyword check case-insensitive, and trimming drops
        // surrounding spaces, so "  CHAI " matches chai.
        val name = categoryName.lowercase().trim()

        // First matching keyword group wins; anything unmatched falls back to "general"
        return when {
            "street" in name || "food truck" in name || "pav bhaji" in name || "chaat" in name || "hot dog" in name ->
                findByKey("street_food")
            "roll" in name || "wrap" in name || "snack" in name || "momo" in name || "samosa" in name || "biscuit" in name || "cookie" in name || "chip" in name || "finger" in name || "fry" in name || "fries" in name || "side" in name ->
                findByKey("snacks")
            "south indian" in name || "dosa" in name || "idli" in name || "curry" in name || "paneer" in name || "gravy" in name || "masala" in name ->
                findByKey("curry")
            "coffee" in name || "cafe" in name || "latte" in name || "cappuccino" in name || "sandwich" in name || "muffin" in name || "brownie" in name ->
                findByKey("cafe")
            "drink" in name || "beverage" in name || "juice" in name || "soda" in name || "tea" in name || "chai" in name || "shake" in name || "water" in name ->
                findByKey("beverages")
            "sweet" in name || "mithai" in name || "ladoo" in name || "barfi" in name || "halwa" in name || "jamun" in name || "rasgulla" in name || "dessert" in name ->
                findByKey("sweets")
            "biryani" in name || "rice" in name || "meal" in name || "main course" in name || "thali" in name || "restaurant" in name || "dine" in name ->
                findByKey("restaurant")
            "hair" in name || "beard" in name || "shave" in name || "spa" in name || "facial" in name || "massage" in name || "salon" in name || "grooming" in name || "beauty" in name || "skin" in name ->
                findByKey("personal_care")
            Regex("\\b(dog|cat|pet)s?\\b").containsMatchIn(name) || "kibble" in name || "leash" in name ->
                findByKey("pets")
            "cable" in name || "charger" in name || "earbud" in name || "audio" in name || "phone" in name || "power bank" in name || "electronic" in name || "gadget" in name || "case" in name || "screen guard" in name ->
                findByKey("electronics")
            "pharm" in name || "med" in name || "pain" in name || "cough" in name || "syrup" in name || "health" in name || "drug" in name || "bandage" in name || "first aid" in name || "sanitizer" in name || "vitamin" in name || "supplement" in name ->
                findByKey("pharmacy")
            "cloth" in name || "shirt" in name || "t-shirt" in name || "tshirt" in name || "jean" in name || "pant" in name || "dress" in name || "wear" in name || "apparel" in name || "top" in name || "bottom" in name ->
                findByKey("clothing")
                
            "bread" in name || "baker" in name || "cake" in name || "croissant" in name || "pastry" in name -> findByKey("bakery")
            "fish" in name || "prawn" in name || "crab" in name || "seafood" in name -> findByKey("seafood")
            "meat" in name || "chicken" in name || "beef" in name || "mutton" in name -> findByKey("meat")
            "gym" in name || "fitness" in name || "protein" in name || "workout" in name -> findByKey("gym")
            "flower" in name || "bouquet" in name || "plant" in name || "florist" in name || "gift" in name -> findByKey("florist")
            "laundry" in name || "iron" in name || "dry clean" in name -> findByKey("laundry")
            "tool" in name || "hardware" in name || "screw" in name || "drill" in name || "bulb" in name || "electric" in name -> findByKey("hardware")
            "station" in name || "book" in name || "pen" in name || "paper" in name || "notebook" in name || "office" in name || "filing" in name -> findByKey("stationery")
            "grocer" in name || "supermarket" in name || "mart" in name || "fruit" in name || "vegetable" in name || "dairy" in name || "egg" in name || "milk" in name || "oil" in name || "flour" in name || "atta" in name ->
                findByKey("grocery")
                
            else -> null
        } ?: findByKey("general")!!
    }
}
