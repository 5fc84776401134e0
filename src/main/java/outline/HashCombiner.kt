/*
 * The outlined end of a data class's toString(): appends the last field pairs and returns the text.
 */
package outline

object HashCombiner {
    /** builder + a + b + c + d, as text. */
    @JvmStatic
    fun finishToString(builder: StringBuilder, a: String, b: String, c: String, d: String): String =
        builder.append(a).append(b).append(c).append(d).toString()
}
