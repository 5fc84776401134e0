/*
 * Holds one price: its display text, amount in micros and currency code.
 */
package app.settings.ui

data class PlayPriceInfo(
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
)
