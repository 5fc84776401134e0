/*
 * Builds a Sequence whose iterator is chosen by the kind code and the runtime type of the payload.
 * Each call to iterator makes a fresh iterator, except kind 4, which returns the stored iterator
 * itself.
 */
package app.dispatch

class DispatchIterable(val payload: Any?, val kind: Int) : Sequence<Any?> {
    @Suppress("UNCHECKED_CAST")
    override operator fun iterator(): Iterator<Any?> {
        return when (kind) {
            4 -> {
                payload as Iterator<Any?>
            }
            3 -> {
                kotlin.sequences.iterator(payload as suspend SequenceScope<Any?>.() -> Unit)
            }
            0 -> {
                (payload as Array<*>).iterator()
            }
            1 -> {
                (payload as Iterable<*>).iterator()
            }
            2 -> {
                ke.d_2(this)
            }
            else -> {
                (payload as CharSequence).iterator()
            }
        }
    }

    /**
     * Wraps a suspend block as kind 3, so iteration runs the block lazily.
     */
    constructor(block: suspend SequenceScope<Any?>.() -> Unit) : this(block, 3)
}
