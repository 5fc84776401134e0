/*
 * Raised when a refund method must be chosen; carries the currency, country and amount.
 */
package app.repository

class RefundChoiceRequiredException(
    val currencyCode: String,
    val country: String,
    val amount: Long
) : IllegalStateException("Choose how the previously collected amount was refunded.")
