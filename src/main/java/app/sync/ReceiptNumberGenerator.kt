/*
 * The receipt number format of SalesRepository.nextReceiptNumber: "R-0042", or "R-<device>-0042"
 * with a device prefix. SEQUENCE_PATTERN captures the sequence number at the end.
 */
package app.sync

object ReceiptNumberGenerator {
    val SEQUENCE_PATTERN = Regex("^R-(?:.*-)?(\\d+)$")
}
