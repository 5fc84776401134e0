/*
 * Holds one receipt line's four columns as already-formatted strings.
 */
package app.pos.ui

data class ReceiptItemRow(
    val name: String,
    val quantity: String,
    val rate: String,
    val amount: String
)
