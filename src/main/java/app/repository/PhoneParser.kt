/*
 * Pulls a customer name and phone number out of free-text customer info whose segments are
 * separated by "·" or "|", trims phones to at most 10 digits, and decides when an unfinished sale
 * has outlived its pending window.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.SaleEntity

object PhoneParser {
    /**
     * Returns the first segment with a letter, skipping Token/Table labels; for a comma segment
     * only the text before the comma counts, so "Table 4 · Guest, 98765" gives "Guest".
     */
    fun extractName(customerInfo: String?): String? {
        val info = customerInfo ?: return null
        if (info.isBlank()) return null

        val parts = info.split("·", "|").map { it.trim() }
        for (part in parts) {
            if (part.startsWith("Token ", ignoreCase = true) || part.startsWith("Token:", ignoreCase = true) ||
                part.startsWith("Table ", ignoreCase = true) || part.startsWith("Table:", ignoreCase = true)
            ) {
                continue
            }

            if (part.contains(",")) {
                val beforeComma = part.substringBefore(",").trim()
                if (beforeComma.any { it.isLetter() }) {
                    return beforeComma
                }
                continue
            }

            if (part.any { it.isLetter() }) {
                return part
            }
        }

        return null
    }

    fun extractPhone(customerInfo: String?): String? {
        val info = customerInfo ?: return null
        if (info.isBlank()) return null
        val parts = info.split("·", "|").map { it.trim() }
        for (part in parts) {
            if (part.contains(",")) {
                // Text after the comma is taken as the phone: "Guest, 98-765 43210" yields digits
                // 9876543210, and with 7 or more digits the first 10 are returned.
                val digitsOnly = part.substringAfter(",").trim().replace(" ", "").replace("-", "")
                val phoneString = digitsOnly.filter { it.isDigit() }
                if (phoneString.length >= 7) {
                    return phoneString.take(10)
                }
            }

            // Without a usable comma part, a segment whose digits number 10 to 15 is a phone,
            // unless it starts with "Token ".
            val digits = part.filter { it.isDigit() }
            if (digits.length in 10..15) {
                if (part.startsWith("Token ", ignoreCase = true)) {
                    continue
                }
                return digits.take(10)
            }
        }
        return null
    }

    fun normalizePhone(phone: String?): String {
        if (phone.isNullOrBlank()) return ""
        // Logic: Extract only the digits.
        val digits = phone.filter { it.isDigit() }
        // If a long, unusual number is entered, keep only the first 10 digits
        return if (digits.length >= 10) digits.take(10) else digits
    }

    fun isSaleExpiredAt(
        sale: SaleEntity,
        nowMs: Long,
        autoRejectPendingMs: Long,
    ): Boolean {
        val status = sale.status
        val ageMs = nowMs - sale.createdAt
        // True only when age reaches the window and the sale is IN_PROGRESS or ACCEPTED, unpaid,
        // not in PENDING payment mode and not from a POS terminal; 13 hours old against 43,200,000
        // ms gives 46,800,000, so it expires.
        return ageMs >= autoRejectPendingMs &&
            status != "COMPLETED" &&
            status != "REJECTED" &&
            !sale.paymentStatus.equals("PAID", ignoreCase = true) &&
            sale.paymentMode != "PENDING" &&
            sale.terminalType != "POS" &&
            (status == "IN_PROGRESS" || status == "ACCEPTED")
    }

    // 12 hours
    fun isSaleExpired(sale: SaleEntity): Boolean =
        isSaleExpiredAt(sale, System.currentTimeMillis(), 43200000L)

    /** 7 to 15 digits, optionally led by "+" and spaced with blanks, dashes or parentheses. */
    fun isValidPhoneNumber(phone: String): Boolean {
        val digits = phone.count { it.isDigit() }
        return digits in 7..15 && phone.removePrefix("+").all { it.isDigit() || it in " -()" }
    }
}

/** The sale expiry rules stand in PhoneParser (isSaleExpired, isSaleExpiredAt). */
typealias SaleExpiryRules = PhoneParser
