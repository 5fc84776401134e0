/*
 * Holds a customer record, which may be null, with its completed order count and a name and phone.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CustomerEntity

data class CustomerHistorySummary(
    val customer: CustomerEntity?,
    val completedOrderCount: Int,
    val customerName: String?,
    val customerPhone: String?
)
