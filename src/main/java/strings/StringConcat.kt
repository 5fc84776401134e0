/*
 * The outlined string builders that toString() methods and labels call: the pieces joined in order.
 */
@file:JvmName("StringConcatKt")
package strings

fun concat(value: Int, prefix: String, suffix: String): String = prefix + value + suffix

fun concat(first: String, second: String, third: String): String = first + second + third
