/*
 * Holds one scanned code value with its scanner format and derives a ranking priority from them.
 * Equality and hashing use value and format together, so the same value read in two formats stays
 * two distinct candidates.
 */
package app.stock

class BarcodeCandidate(
    val value: String,
    val format: Int
) {
    // Weight by scanner format code, with a bonus for codes starting with "89"
    val priority: Int = when (format) {
        // Example: format 32 with a value starting with "89" scores 60 + 10 = 70; an unlisted
        // format scores 0 or 10.
        1 -> 35
        2 -> 25
        32 -> 60
        64 -> 55
        512 -> 50
        1024 -> 45
        else -> 0
    } + if (value.startsWith("89")) 10 else 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeCandidate) return false
        if (value != other.value) return false
        if (format != other.format) return false
        return true
    }

    override fun hashCode(): Int = 31 * value.hashCode() + format.hashCode()

    override fun toString(): String = "ProductBarcodeCandidate(value=$value, format=$format)"
}
