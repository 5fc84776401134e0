/*
 * Holds a customer's outstanding balance, credit count and optional oldest credit date.
 */
package app.model

data class CustomerBalance(
    val customerId: String,
    val name: String,
    val phone: String,
    val balance: Double,
    val oldestCreditDate: Long?,
    val creditCount: Int
)
