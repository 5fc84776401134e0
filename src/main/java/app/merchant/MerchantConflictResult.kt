/*
 * Holds the result of a merchant conflict check. Every field defaults to null or false, so an
 * instance with no arguments reports no conflict, and equality and hashing cover all five fields.
 */
package app.merchant

class MerchantConflictResult @JvmOverloads constructor(
    val conflictType: String? = null,
    val existingShopName: String? = null,
    val existingShopId: String? = null,
    val message: String? = null,
    val hasConflict: Boolean = false,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MerchantConflictResult) return false
        // The Boolean is compared first because it is the cheapest check.
        if (hasConflict != other.hasConflict) return false
        if (conflictType != other.conflictType) return false
        if (existingShopName != other.existingShopName) return false
        if (existingShopId != other.existingShopId) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash folds the fields with 31 starting from hasConflict: with false and all nulls it
        // is 1237 × 31⁴ = 1237 × 923521 = 1142395477.
        var result = hasConflict.hashCode()
        result = result * 31 + (conflictType?.hashCode() ?: 0)
        result = result * 31 + (existingShopName?.hashCode() ?: 0)
        result = result * 31 + (existingShopId?.hashCode() ?: 0)
        result = result * 31 + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MerchantConflictResult(hasConflict=$hasConflict, conflictType=$conflictType, existingShopName=$existingShopName, existingShopId=$existingShopId, message=$message)"
}
