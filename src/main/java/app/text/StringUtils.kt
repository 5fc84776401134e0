/*
 * Small text helpers for typed input: reading an amount, and empty or blank checks that accept null.
 */
package app.text

object StringUtils {
    /** The typed number without surrounding blanks, or null when the text is empty or not a number. */
    @JvmStatic
    fun parseAmount(text: String?): Double? = text?.trim()?.toDoubleOrNull()

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
