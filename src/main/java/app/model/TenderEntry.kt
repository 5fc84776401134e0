/*
 * One tender of a payment as the cashier entered it: an amount in major units and its method
 * (CASH, UPI, CARD ...).
 */
package app.model

data class TenderEntry(
    val amount: Double,
    val method: String
)
