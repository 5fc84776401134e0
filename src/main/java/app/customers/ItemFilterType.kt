/*
 * The balance bucket ItemFilterCoroutine filters by, and what it returns.
 */
package app.customers

import app.model.CustomerBalance

internal enum class ItemFilterType { ALL, DEBTORS, HIGH_DEBT, CLEARED }

internal data class ItemFilterResult(
    val filtered: List<CustomerBalance>,
    val categories: Set<String>,
)
