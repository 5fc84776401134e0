/*
 * Parses the quantity and unit cost typed into a purchase line and applies them to the line, the
 * way PurchaseEntryViewModel.addLineFromEntry reads them: a comma counts as the decimal point, a
 * quantity must be positive, a cost must not be negative. Costs travel in minor units (paise).
 */
package util

import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import kotlin.math.roundToLong

object PurchaseInputs {
    /** The typed quantity, or null when it is blank, not a number, zero or negative. */
    fun parseQuantity(text: String): Double? =
        text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0.0 && it.isFinite() }

    /** The typed unit cost in minor units; a blank field keeps [currentUnitCost]. Null when invalid. */
    fun parseCostMinor(currentUnitCost: Double, text: String): Long? {
        val trimmed = text.trim().replace(',', '.')
        val cost = if (trimmed.isEmpty()) currentUnitCost else trimmed.toDoubleOrNull() ?: return null
        if (cost < 0.0 || !cost.isFinite()) return null
        return (cost * 100).roundToLong()
    }

    /** The line with the new quantity and unit cost, its totals worked out again. */
    fun withQuantityAndCost(line: PurchaseItemEntity, quantity: Double, costMinor: Long): PurchaseItemEntity {
        val unitCost = costMinor / 100.0
        val total = quantity * unitCost
        return line.copy(
            quantity = quantity,
            unitCost = unitCost,
            unitCostPaise = costMinor,
            totalCost = total,
            totalCostPaise = (total * 100).roundToLong(),
        )
    }
}
