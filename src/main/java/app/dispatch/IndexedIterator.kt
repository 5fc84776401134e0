/*
 * Wraps a source iterator in one of two modes fixed by the constructor. Mode 0 numbers elements
 * from 0 and returns each as an IndexedValue. Mode 1 uses index as a remaining skip count and
 * drops that many source elements lazily, on the first call to hasNext or next.
 */
package app.dispatch

import sequences.SkippingSequence

// Mode 0 pairs each element with its index; mode 1 skips the first elements of a sequence.
class IndexedIterator : Iterator<Any?> {
    @JvmField val iterator: Iterator<Any?>
    @JvmField var index: Int = 0
    @JvmField val mode: Int

    constructor(iterator: Iterator<Any?>) {
        this.mode = 0
        this.iterator = iterator
    }

    constructor(seq: SkippingSequence<*>) {
        this.mode = 1
        this.iterator = seq.source.iterator()
        this.index = seq.skipCount
    }

    override fun hasNext(): Boolean {
        when (this.mode) {
            0 -> return this.iterator.hasNext()
            else -> {
                // With skipCount 2 over a, b, c, the first call discards a and b and leaves index
                // at 0, so later calls skip nothing; a source shorter than the count simply yields
                // nothing.
                while (this.index > 0 && this.iterator.hasNext()) {
                    this.iterator.next()
                    this.index--
                }
                return this.iterator.hasNext()
            }
        }
    }

    override fun next(): Any? {
        when (this.mode) {
            0 -> {
                val index = this.index
                this.index = index + 1
                // The old value is checked after the increment, so once the counter wraps past
                // Int.MAX_VALUE the call throws instead of handing out a negative index.
                if (index < 0) {
                    CollectionErrors.throwIndexOverflow()
                }
                return IndexedValue(index, this.iterator.next())
            }
            else -> {
                while (this.index > 0 && this.iterator.hasNext()) {
                    this.iterator.next()
                    this.index--
                }
                return this.iterator.next()
            }
        }
    }
}
