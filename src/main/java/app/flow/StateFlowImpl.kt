/*
 * Holds one current value in a volatile field that is written through an
 * AtomicReferenceFieldUpdater, with null stored as NULL_VALUE. Writers go through updateState,
 * which swaps the value under the lock and then wakes each collector's slot. Collectors loop in
 * collect, emitting whenever the state differs from what they last sent and otherwise suspending
 * on their slot's pending field. The sequence counter merges concurrent wake-ups so that only one
 * thread walks the slots at a time.
 */
package app.flow

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class StateFlowImpl(initialState: Any?) :
    AbstractSharedFlow<StateFlowSlot>(), FusableFlow<Any?>, MutableStateFlow<Any?> {
    @kotlin.jvm.Volatile
    private var `_state$volatile`: Any? = initialState
    /**
     * The sequence is even when idle and odd while one updater is waking slots.
     */
    @JvmField
    var sequence: Int = 0

    // Capacity 0, 1 or the default buffer (-2) with DROP_OLDEST already behaves like this flow.
    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<Any?> =
        if ((capacity in 0..1 || capacity == -2) && onBufferOverflow == BufferOverflow.DROP_OLDEST) this
        else fuseFlow(this, context, capacity, onBufferOverflow)

    override fun newSlot() = StateFlowSlot()
    override fun newArray() = arrayOfNulls<StateFlowSlot>(2)
    /**
     * Both sides are mapped to NULL_VALUE, so a null expected value is compared rather than read
     * by updateState as "no expectation".
     */
    override fun compareAndSet(expectedState: Any?, newState: Any?) = updateState(
        expectedState ?: NULL_VALUE,
        newState ?: NULL_VALUE
    )

    override var value: Any?
        get() {
            val state = `_state$FU`.get(this)
            return if (state === NULL_VALUE) null else state
        }
        set(value) {
            // A null expected state makes this write unconditional.
            updateState(null, value ?: NULL_VALUE)
        }

    override suspend fun emit(value: Any?) {
        this.value = value
    }

    private fun updateState(expectedState: Any?, newState: Any): Boolean {
        var oldSequence: Int
        var oldSlots: Array<StateFlowSlot?>?
        synchronized(this) {
            val curState = `_state$FU`.get(this)
            if (expectedState != null && curState != expectedState) return false
            // An equal value returns true without touching the sequence, so collectors are not
            // woken for a write that changes nothing.
            if (curState == newState) return true
            `_state$FU`.set(this, newState)
            oldSequence = sequence
            // An odd sequence means another update is already waking the slots.
            if (oldSequence and 1 != 0) {
                // Adding 2 keeps the parity odd but changes the number; for example, 5 becomes 7,
                // so the waking thread that saved 5 sees the change and scans again.
                sequence = oldSequence + 2
                return true
            }
            // For example, 4 becomes 5, which marks this thread as the one waking the slots.
            oldSequence++
            sequence = oldSequence
            oldSlots = slots
        }
        while (true) {
            oldSlots?.forEach {
                if (it != null) this@StateFlowImpl.wakeSlot(it)
            }
            synchronized(this) {
                val cur = sequence
                // If nobody bumped the sequence, it goes back to even (5 to 6) and the loop ends;
                // otherwise the slots are scanned again against the new number.
                if (cur == oldSequence) {
                    sequence = oldSequence + 1
                    return true
                }
                oldSlots = slots
                oldSequence = cur
            }
        }
    }

    private fun wakeSlot(slot: StateFlowSlot) {
        while (true) {
            // A null or NO_SLOT value means there is nothing to wake; PENDING becomes NO_SLOT so
            // the collector skips suspending; a stored continuation is swapped for PENDING and
            // then resumed.
            val cont = slot.pending.get() ?: return
            if (cont === NO_SLOT) return
            if (cont === PENDING) {
                if (slot.pending.compareAndSet(cont, NO_SLOT)) return
                continue
            }
            if (slot.pending.compareAndSet(cont, PENDING)) {
                (cont as CancellableContinuation<Unit>).resume(Unit)
                return
            }
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    override suspend fun collect(collector: FlowCollector<Any?>): Nothing {
        val slot = (this as AbstractSharedFlow<StateFlowSlot>).allocateSlot()
        slot.run {
            var oldState: Any? = null
            try {
                val job = currentCoroutineContext()[Job]
                while (true) {
                    val curState = `_state$volatile`
                    if (job != null && !job.isActive) throw job.getCancellationException()
                    // Because oldState starts as null, the first state is always emitted; later
                    // states are compared with equals, not identity.
                    if (oldState == null || oldState != curState) {
                        collector.emit(if (curState === NULL_VALUE) null else curState)
                        oldState = curState
                    }
                    // A NO_SLOT value means an update arrived after the last read, so the loop
                    // reads the state again instead of suspending.
                    if (pending.getAndSet(PENDING)!! === NO_SLOT) continue
                    suspendCancellableCoroutine<Unit> {
                        // A failed CAS means wakeSlot has already replaced PENDING, so the
                        // coroutine resumes at once rather than miss the update.
                        if (!pending.compareAndSet(PENDING, it)) it.resume(Unit)
                    }
                }
            } finally {
                // The slot is freed on every exit, including cancellation.
                this@StateFlowImpl.freeSlot(slot)
            }
        }
    }

    companion object {
        /**
         * The string must match the field name, or newUpdater throws when the class initializes.
         */
        @JvmField
        val `_state$FU`: AtomicReferenceFieldUpdater<StateFlowImpl, Any> = AtomicReferenceFieldUpdater.newUpdater(
            StateFlowImpl::class.java,
            Any::class.java,
            "_state\$volatile"
        )
    }
}
