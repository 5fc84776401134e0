/*
 * Walks one of several indexed sources with a single cursor, where kind picks the source type: a
 * NoOpErrorHandler, an object array, a ViewGroup's children, an IndexedStore, or a byte, int, long
 * or short array. hasNext compares index with the source's current size on every call, so a source
 * that grows or shrinks is seen at once. Only the ViewGroup kind supports remove; every other kind
 * throws UnsupportedOperationException.
 */
package app.dispatch

import android.view.ViewGroup
import collection.IndexedStore

// Iterates over the source selected by kind; kinds 4 to 7 box primitive arrays as unsigned values.
open class ArrayIterator<T> : MutableIterator<T> {
    /**
     * Position of the next element; it only moves back when remove or a failed object-array read
     * steps it down.
     */
    @JvmField var index: Int = 0
    @JvmField val kind: Int
    @JvmField val source: Any

    constructor(source: Any, kind: Int) {
        this.kind = kind
        this.source = source
    }

    /**
     * An object array fixes kind 1.
     */
    constructor(objects: Array<out T>) {
        this.kind = 1
        this.source = objects
    }

    final override fun hasNext(): Boolean {
        when (this.kind) {
            0 -> return this.index < (this.source as NoOpErrorHandler).size
            1 -> return this.index < (this.source as Array<*>).size
            2 -> return this.index < (this.source as ViewGroup).childCount
            3 -> return this.index < (this.source as IndexedStore).count()
            4 -> return this.index < (this.source as ByteArray).size
            5 -> return this.index < (this.source as IntArray).size
            6 -> return this.index < (this.source as LongArray).size
            else -> return this.index < (this.source as ShortArray).size
        }
    }

    final override fun next(): T {
        when (this.kind) {
            0 -> {
                // Bounds are checked before reading, so an exhausted iterator throws
                // NoSuchElementException and leaves index unchanged.
                if (!hasNext()) {
                    throw java.util.NoSuchElementException()
                }
                val item = (this.source as NoOpErrorHandler).get(this.index++)
                return item as T
            }
            1 -> {
                try {
                    return (this.source as Array<T>)[this.index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // The post-increment ran before the read failed, so index is stepped back and
                    // repeated calls fail at the same position instead of drifting further past
                    // the end.
                    this.index--
                    throw java.util.NoSuchElementException(e.message)
                }
            }
            2 -> {
                val view = (this.source as ViewGroup).getChildAt(this.index++)
                // A null child means index was past the last child; index has already advanced,
                // and the error is IndexOutOfBoundsException rather than NoSuchElementException.
                if (view == null) {
                    throw java.lang.IndexOutOfBoundsException()
                }
                return view as T
            }
            3 -> {
                val tab = (this.source as IndexedStore).valueAt(this.index++)
                return tab as T
            }
            4 -> {
                val index = this.index
                this.source as ByteArray
                // Bounds are checked before index moves, so past the end every call throws with
                // the same index in its message, 3 for a three-element array.
                if (index >= source.size) {
                    throw java.util.NoSuchElementException(index.toString())
                }
                this.index = index + 1
                val element = source[index]
                // The byte's bits are reinterpreted, not range-checked: -1 becomes 255.
                return element.toUByte() as T
            }
            5 -> {
                val index = this.index
                this.source as IntArray
                if (index >= source.size) {
                    throw java.util.NoSuchElementException(index.toString())
                }
                this.index = index + 1
                val element = source[index]
                // -1 becomes 4294967295.
                return element.toUInt() as T
            }
            6 -> {
                val index = this.index
                this.source as LongArray
                if (index >= source.size) {
                    throw java.util.NoSuchElementException(index.toString())
                }
                this.index = index + 1
                val element = source[index]
                // -1 becomes 18446744073709551615.
                return element.toULong() as T
            }
            else -> {
                val index = this.index
                this.source as ShortArray
                if (index >= source.size) {
                    throw java.util.NoSuchElementException(index.toString())
                }
                this.index = index + 1
                val element = source[index]
                // -1 becomes 65535.
                return element.toUShort() as T
            }
        }
    }

    final override fun remove() {
        when (this.kind) {
            2 -> {
                // Steps back to the child that next just returned and removes it; later children
                // shift down one slot, so the lowered index now points at the child that followed.
                this.index--
                (this.source as ViewGroup).removeViewAt(this.index)
            }
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
