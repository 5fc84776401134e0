/*
 * Pairs a header string with an untyped, mutable list of receipt lines.
 */
package app.pos.ui

data class ReceiptItemTable(
    val header: String,
    val lines: ArrayList<Any?>
)
