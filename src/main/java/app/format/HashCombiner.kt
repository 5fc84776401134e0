/*
 * The hashCode and toString steps that the sync summaries (UploadSummary, SyncCounters,
 * RestoreSummary) share: a boolean folded into a running hash, and the "label=value" text builders.
 */
package app.format

object HashCombiner {
    /** (acc + hash of flag) * mul, as a data class folds a Boolean field. */
    @JvmStatic
    fun combine(acc: Int, mul: Int, flag: Boolean): Int = (acc + flag.hashCode()) * mul

    /** first + a + second + b + third. */
    @JvmStatic
    fun startString(a: Int, b: Int, first: String, second: String, third: String): StringBuilder =
        StringBuilder(first).append(a).append(second).append(b).append(third)

    /** Appends a + label + b + next. */
    @JvmStatic
    fun appendFields(builder: StringBuilder, a: Int, label: String, b: Int, next: String): StringBuilder =
        builder.append(a).append(label).append(b).append(next)
}
