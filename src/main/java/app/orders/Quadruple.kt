/*
 * Holds four values of any types together, in the style of Pair and Triple.
 */
package app.orders

data class Quadruple<A, B, C, D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
)
