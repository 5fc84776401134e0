/*
 * Formats prices to two decimals and splits names into a primary title and an optional
 * parenthesized secondary title.
 */
package app.printer

import java.util.Locale

object TitleUtils {
    /**
     * The lazy first group leaves trailing whitespace outside itself, and the final group allows
     * no nested parentheses.
     */
    private val namePattern = Regex("^(.+?)\\s*\\(([^()]+)\\)$")

    fun formatPrice(amount: Double, currencySymbol: String): String {
        // NaN or infinite amounts print as 0.00, and Locale.US keeps a dot as the decimal
        // separator.
        val safeAmount = if (amount.isFinite()) amount else 0.0
        return "$currencySymbol${String.format(Locale.US, "%.2f", safeAmount)}"
    }

    fun splitTitle(rawName: String, fallback: String): TitleSplit {
        val cleanName = rawName.trim()
        if (cleanName.isEmpty()) return TitleSplit(fallback, null)

        // A trailing parenthesized part counts as a secondary title only if it has non-ASCII characters
        val parenthesizedMatch = namePattern.matchEntire(cleanName)
        if (parenthesizedMatch != null) {
            val primary = parenthesizedMatch.groupValues[1].trim()
            val candidateSecondary = parenthesizedMatch.groupValues[2].trim()
            // Example: "Tea (Thé)" splits into Tea and Thé, while "Tea (green)" stays whole
            // because it is all ASCII.
            if (primary.isNotEmpty() && candidateSecondary.isNotEmpty() && candidateSecondary.any { it.code > 127 }) {
                return TitleSplit(primary, candidateSecondary)
            }
        }

        return TitleSplit(cleanName, null)
    }
}
