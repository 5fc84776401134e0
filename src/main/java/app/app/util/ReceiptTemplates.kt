/*
 * The receipt template keys: which templates a business may choose from its region (country or
 * currency) and type, the one recommended to it, and the mapping of stored or legacy keys onto the
 * supported templates. Region always decides before business type.
 */
package app.util

import java.util.Locale

object ReceiptTemplates {
        /**
         * Trims and lowercases the type, then checks it against a fixed set or by substring. For
         * example "  Coffee Shop" becomes "coffee shop", which contains "coffee", so it counts as
         * a cafe. "bakery" matches only through the set, because no substring rule covers it,
         * while "food_truck" would also match through "truck" alone.
         */
        @JvmStatic
        fun isCafeType(businessType: String): Boolean {
            val type = businessType.trim().lowercase(Locale.ROOT)
            return setOf("cafe", "fast_food", "juice_stall", "bakery", "food_truck").contains(type) ||
                type.contains("cafe") || type.contains("qsr") || type.contains("juice") ||
                type.contains("tea") || type.contains("coffee") || type.contains("truck")
        }

        /**
         * Normalises the type the same way as isCafeType. "bar" counts only as an exact match,
         * because no substring rule looks for it, while "Hotel Lobby" matches through "hotel".
         */
        @JvmStatic
        fun isRestaurantType(businessType: String): Boolean {
            val type = businessType.trim().lowercase(Locale.ROOT)
            return setOf("restaurant", "dining", "bar", "hotel").contains(type) ||
                type.contains("restaurant") || type.contains("dining") || type.contains("hotel")
        }

        /**
         * True when either the country or the currency points to the Gulf. The UAE spellings are
         * compared ignoring case, but the other names and codes in the set must match case exactly
         * after trimming. The currency is uppercased, so "sar" returns true with any country.
         */
        @JvmStatic
        fun isGulfRegion(country: String, currency: String): Boolean {
            val countryName = country.trim()
            val currencyCode = currency.trim().uppercase(Locale.ROOT)
            return countryName.equals("United Arab Emirates", ignoreCase = true) ||
                countryName.equals("UAE", ignoreCase = true) ||
                countryName.equals("AE", ignoreCase = true) ||
                setOf("Saudi Arabia", "SA", "Qatar", "QA", "Oman", "OM", "Kuwait", "KW", "Bahrain", "BH")
                    .contains(countryName) ||
                setOf("AED", "SAR", "QAR", "OMR", "KWD", "BHD").contains(currencyCode)
        }

        /**
         * A listed country or a listed currency is enough on its own. Countries must match with
         * exact case after trimming, while currencies are compared after uppercasing. The set also
         * holds Australia and New Zealand and their currencies, so ("Australia", "AUD") returns
         * true here. ("germany", "INR") is false, because the country check is case-sensitive and
         * INR is not listed.
         */
        @JvmStatic
        fun isEuropeRegion(country: String, currency: String): Boolean {
            val countryName = country.trim()
            val currencyCode = currency.trim().uppercase(Locale.ROOT)
            return setOf(
                "United Kingdom", "UK", "GB", "Australia", "AU", "New Zealand", "NZ", "Germany",
                "France", "Italy", "Spain", "Netherlands", "Ireland", "Switzerland", "Sweden", "Norway", "Poland",
                "Czechia", "Romania", "Denmark", "Hungary", "Austria", "Belgium", "Portugal", "Finland", "Greece",
            ).contains(countryName) ||
                setOf("EUR", "GBP", "AUD", "NZD", "CHF", "SEK", "NOK", "PLN", "CZK", "RON", "DKK", "HUF")
                    .contains(currencyCode)
        }

        /**
         * Every country comparison here ignores case, and USD or CAD alone is enough, so
         * ("canada", "") and ("", "usd") both return true.
         */
        @JvmStatic
        fun isNorthAmericaRegion(country: String, currency: String): Boolean {
            val countryName = country.trim()
            val currencyCode = currency.trim().uppercase(Locale.ROOT)
            return countryName.equals("United States", ignoreCase = true) ||
                countryName.equals("US", ignoreCase = true) ||
                countryName.equals("USA", ignoreCase = true) ||
                countryName.equals("Canada", ignoreCase = true) ||
                countryName.equals("CA", ignoreCase = true) ||
                setOf("USD", "CAD").contains(currencyCode)
        }

        /** Maps a stored or legacy template key to one of the supported receipt templates. */
        @JvmStatic
        fun normalizeTemplate(template: String): String {
            // Uppercasing happens before trimming, so " cafe " becomes "CAFE" and then
            // "CAFE_QUICK". Region and type keys pass through unchanged, several other names fold
            // into DEFAULT, RESTAURANT_DINE_IN or CAFE_QUICK, and anything unknown becomes
            // DEFAULT.
            val key = template.uppercase(Locale.ROOT).trim()
            return when (key) {
                "DEFAULT", "MODERN", "CLASSIC", "COMPACT", "STANDARD", "" -> "DEFAULT"
                "UAE", "UAE_CAFE", "UAE_RESTAURANT",
                "US", "US_CAFE", "US_RESTAURANT",
                "EU", "EU_CAFE", "EU_RESTAURANT",
                "RESTAURANT_DINE_IN", "QSR", "CAFE_QUICK" -> key
                "FINE_DINE", "INDIAN_RESTAURANT" -> "RESTAURANT_DINE_IN"
                "JUICE_SHOP", "CAFE" -> "CAFE_QUICK"
                else -> "DEFAULT"
            }
        }

        /**
         * Region is decided first, in the order Gulf, North America, Europe. A country matching
         * one region and a currency matching another, such as ("Canada", "AED"), gives the Gulf
         * list. Outside those regions, only food businesses get the three food templates, and
         * every other business gets DEFAULT alone.
         */
        @JvmStatic
        fun templatesFor(businessType: String, country: String, currency: String): List<String> {
            if (isGulfRegion(country, currency)) {
                return listOf("UAE", "UAE_CAFE", "UAE_RESTAURANT")
            }
            if (isNorthAmericaRegion(country, currency)) {
                return listOf("US", "US_CAFE", "US_RESTAURANT")
            }
            if (isEuropeRegion(country, currency)) {
                return listOf("EU", "EU_CAFE", "EU_RESTAURANT")
            }
            val type = businessType.trim().lowercase(Locale.ROOT)
            // A business counts as food if its type is exactly one of the listed types or contains
            // "restaurant", "cafe" or "food". So "tea house" falls to DEFAULT here.
            if (!setOf(
                    "restaurant", "cafe", "fast_food", "juice_stall", "bakery", "food_truck", "dining", "bar", "hotel",
                ).contains(type) &&
                !type.contains("restaurant", ignoreCase = true) &&
                !type.contains("cafe", ignoreCase = true) &&
                !type.contains("food", ignoreCase = true)
            ) {
                return listOf("DEFAULT")
            }
            return listOf("RESTAURANT_DINE_IN", "QSR", "CAFE_QUICK")
        }

        /**
         * Region wins first, in the same order as templatesFor. Within a region the cafe check
         * runs before the restaurant one, so "hotel cafe" in the UAE gives "UAE_CAFE". A region
         * match with neither type gives the bare region key.
         */
        @JvmStatic
        fun recommendedTemplate(businessType: String, country: String, currency: String): String {
            if (isGulfRegion(country, currency)) {
                if (isCafeType(businessType)) {
                    return "UAE_CAFE"
                }
                if (isRestaurantType(businessType)) {
                    return "UAE_RESTAURANT"
                }
                return "UAE"
            }
            if (isNorthAmericaRegion(country, currency)) {
                if (isCafeType(businessType)) {
                    return "US_CAFE"
                }
                if (isRestaurantType(businessType)) {
                    return "US_RESTAURANT"
                }
                return "US"
            }
            if (isEuropeRegion(country, currency)) {
                if (isCafeType(businessType)) {
                    return "EU_CAFE"
                }
                if (isRestaurantType(businessType)) {
                    return "EU_RESTAURANT"
                }
                return "EU"
            }
            // Outside the regions, the same food test as templatesFor decides first, and a type
            // that is not food returns DEFAULT.
            val type = businessType.trim().lowercase(Locale.ROOT)
            if (!setOf(
                    "restaurant", "cafe", "fast_food", "juice_stall", "bakery", "food_truck", "dining", "bar", "hotel",
                ).contains(type) &&
                !type.contains("restaurant", ignoreCase = true) &&
                !type.contains("cafe", ignoreCase = true) &&
                !type.contains("food", ignoreCase = true)
            ) {
                return "DEFAULT"
            }
            // Among food types, cafe, juice or tea wins first, then qsr, fast_food or counter, and
            // everything else is dine-in. So "juice_stall" gives CAFE_QUICK, "fast_food" gives
            // QSR, and "bakery" gives RESTAURANT_DINE_IN.
            if (!type.contains("cafe", ignoreCase = true) &&
                !type.contains("juice", ignoreCase = true) &&
                !type.contains("tea", ignoreCase = true)
            ) {
                if (!type.contains("qsr", ignoreCase = true) &&
                    !type.contains("fast_food", ignoreCase = true) &&
                    !type.contains("counter", ignoreCase = true)
                ) {
                    return "RESTAURANT_DINE_IN"
                }
                return "QSR"
            }
            return "CAFE_QUICK"
        }
}
