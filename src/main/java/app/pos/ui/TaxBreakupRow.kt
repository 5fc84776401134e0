/*
 * Holds one labelled tax amount for a tax breakup listing.
 */
package app.pos.ui

internal data class TaxBreakupRow(val label: String, val amount: Double)
