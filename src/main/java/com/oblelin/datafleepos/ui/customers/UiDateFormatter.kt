/*
 * Dates on the customer detail screen, as "12 Mar 2026" in the given locale tag (the device's
 * locale when blank).
 */
package com.oblelin.datafleepos.ui.customers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UiDateFormatter {
    fun formatElegantDate(millis: Long, localeTag: String): String {
        val locale = if (localeTag.isBlank()) Locale.getDefault() else Locale.forLanguageTag(localeTag)
        return SimpleDateFormat("dd MMM yyyy", locale).format(Date(millis))
    }
}
