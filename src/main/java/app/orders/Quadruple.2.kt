/*
 * Holds four values, two nullable of any type, as one destructurable object.
 */
package app.orders

data class Quadruple(
    val first: Any?,
    val second: Boolean,
    val third: Boolean,
    val fourth: Any?,
)
