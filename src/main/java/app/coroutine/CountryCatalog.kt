/*
 * Countries and their first-level regions (states) for the address forms: the country the device
 * is in, the regions of a country by its English name, and a saved "city, region" address line
 * split back into its parts.
 */
package app.coroutine

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryCatalog {
    /** A saved address line split at its first comma: "Pune, Maharashtra" gives city Pune, region Maharashtra. */
    data class Place(val city: String, val region: String)

    /** Shown after the alphabetical list of all countries in the country pickers. */
    val pinnedCountries: List<String> = listOf("India", "United States")

    private val regions: Map<String, List<String>> = mapOf(
        "india" to listOf(
            "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh",
            "Chhattisgarh", "Dadra and Nagar Haveli and Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana",
            "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Ladakh", "Lakshadweep",
            "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Odisha", "Puducherry",
            "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand",
            "West Bengal"
        ),
        "united states" to listOf(
            "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut", "Delaware",
            "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana", "Iowa", "Kansas",
            "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan", "Minnesota", "Mississippi",
            "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
            "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania", "Rhode Island",
            "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington",
            "West Virginia", "Wisconsin", "Wyoming"
        )
    )

    /** The regions of a country given by its English name, in any case; empty when none are known. */
    fun getStates(country: String): List<String> = regions[country.trim().lowercase(Locale.ROOT)].orEmpty()

    /**
     * ISO code of the country the device is in: the SIM's, else the mobile network's, else the
     * locale's, upper-cased; "IN" when none is known.
     */
    fun detectCountryCode(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val fromPhone = runCatching { telephony?.simCountryIso?.takeIf { it.isNotBlank() } ?: telephony?.networkCountryIso }
            .getOrNull()
        return (fromPhone?.takeIf { it.isNotBlank() } ?: Locale.getDefault().country)
            .uppercase(Locale.ROOT)
            .ifBlank { "IN" }
    }

    /** The detected country of the device, or with no context the locale's ("IN" when none). */
    fun defaultCountryCode(context: Context?): String =
        context?.let { detectCountryCode(it) } ?: Locale.getDefault().country.uppercase(Locale.ROOT).ifBlank { "IN" }

    fun parse(text: String): Place {
        val city = text.substringBefore(',').trim()
        val region = text.substringAfter(',', "").trim()
        return Place(city, region)
    }
}
