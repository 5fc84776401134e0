/*
 * Shared steps of the generated equals/hashCode/toString bodies of the value classes: each hash
 * step adds one field's hash to the running value and multiplies by the factor
 * ((acc + hash(value)) * mul); the text steps append the given parts in order. Also makes ids.
 */
package app.billing

import java.util.UUID

object HashHelper {

    /** Int field: (acc + value) * mul. */
    @JvmStatic
    fun combine(value: Int, acc: Int, mul: Int): Int = (acc + Integer.hashCode(value)) * mul

    /** String field, null hashing to 0: (acc + hash) * mul. */
    @JvmStatic
    fun combine(acc: Int, mul: Int, value: String?): Int = (acc + (value?.hashCode() ?: 0)) * mul

    @JvmStatic
    fun combineInt(value: Int, acc: Int, mul: Int): Int = combine(value, acc, mul)

    @JvmStatic
    fun combineDouble(value: Double, acc: Int, mul: Int): Int = (acc + java.lang.Double.hashCode(value)) * mul

    @JvmStatic
    fun mixDouble(value: Double, acc: Int, mul: Int): Int = combineDouble(value, acc, mul)

    @JvmStatic
    fun mixHash(value: Double, acc: Int, mul: Int): Int = combineDouble(value, acc, mul)

    @JvmStatic
    fun mixInt(value: Int, acc: Int, mul: Int): Int = combine(value, acc, mul)

    @JvmStatic
    fun hashStep(value: Int, acc: Int, mul: Int): Int = combine(value, acc, mul)

    @JvmStatic
    fun c(value: Int, acc: Int, mul: Int): Int = combine(value, acc, mul)

    /** Int field then String field: ((acc + value) * mul) + hash(text). */
    @JvmStatic
    fun c(value: Int, acc: Int, mul: Int, text: String?): Int = c(value, acc, mul) + (text?.hashCode() ?: 0)

    /** The running value, unchanged, where a fold step has nothing to add. */
    @JvmStatic
    fun d(acc: Int): Int = acc

    @JvmStatic
    fun mixString(acc: Int, mul: Int, value: String?): Int = combine(acc, mul, value)

    @JvmStatic
    fun d(acc: Int, mul: Int, value: String?): Int = combine(acc, mul, value)

    /** Starts a toString text: the five parts in order. */
    @JvmStatic
    fun l(a: String, b: Any?, c: String, d: Any?, e: String): StringBuilder =
        StringBuilder(a).append(b).append(c).append(d).append(e)

    @JvmStatic
    fun describe(a: String, b: Any?, c: String, d: Any?, e: String): StringBuilder = l(a, b, c, d, e)

    @JvmStatic
    fun beginToString(a: String, b: Any?, c: String, d: Any?, e: String): StringBuilder = l(a, b, c, d, e)

    @JvmStatic
    fun joinToBuilder(a: String, b: Any?, c: String, d: Any?, e: String): StringBuilder = l(a, b, c, d, e)

    /** Continues a toString text with four more parts. */
    @JvmStatic
    fun n(builder: StringBuilder, a: Any?, b: String, c: Any?, d: String): StringBuilder =
        builder.append(a).append(b).append(c).append(d)

    @JvmStatic
    fun appendAll(builder: StringBuilder, a: Any?, b: String, c: Any?, d: String): StringBuilder = n(builder, a, b, c, d)

    /** Ends a toString text with the last field and the closing part. */
    @JvmStatic
    fun finish(builder: StringBuilder, value: Int, end: String): String = builder.append(value).append(end).toString()

    @JvmStatic
    fun appendInt(builder: StringBuilder, value: Int, end: String): String = finish(builder, value, end)

    /** The entity id as the sync key names it. */
    @JvmStatic
    fun hashName(name: String): String = name

    /** A new random id for a record. */
    @JvmStatic
    fun generateId(): UUID = UUID.randomUUID()
}
