/*
 * Drops values that the predicate judges equal to the last value passed on, using the kind 0
 * OperatorCollector.
 */
package app.flow

import kotlin.jvm.internal.Ref

class DistinctFlow(
    val upstream: Flow<*>,
    val predicate: (Any?, Any?) -> Boolean
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect call gets a fresh ref, so concurrent collectors never share a last value.
        val ref = Ref.ObjectRef<Any?>()
        ref.element = NULL_VALUE
        this.upstream.collect(
            OperatorCollector(
                this,
                ref,
                collector
            )
        )
    }
}
