/*
 * A single FlowCollector that plays one of four operator roles, chosen by the kind tag that each
 * companion invoke overload sets. The untyped fields upstream, state and collector hold different
 * objects for each kind, and emit casts them back by kind. The private constructor keeps those
 * casts consistent, since only the overloads can pair a kind with its objects. Kinds 0 and 1 keep
 * mutable Ref state, so one instance must serve only one collection.
 */
package app.flow

import app.auth.SuspendActions
import app.currency.CurrencyFormatter
import app.repository.SettingsManager
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * The kind values 0, 1 and 2 select their own branches in emit, and any other value falls into the
 * settings branch.
 */
class OperatorCollector private constructor(
    val kind: Int,
    val upstream: Any?,
    val state: Any?,
    val collector: Any?
) : FlowCollector<Any?> {
    companion object {
        /**
         * The ref must start as NULL_VALUE so that the first value always passes, and
         * DistinctFlow.collect sets it up that way.
         */
        operator fun invoke(
            upstream: DistinctFlow,
            downstream: Ref.ObjectRef<Any?>,
            collector: FlowCollector<Any?>
        ) = OperatorCollector(0, upstream, downstream, collector)

        /**
         * The BooleanRef turns true on the first value the predicate rejects, and emit never
         * resets it.
         */
        operator fun invoke(
            upstream: Ref.BooleanRef,
            collector: FlowCollector<Any?>,
            predicate: suspend (Any?) -> Boolean
        ) = OperatorCollector(1, upstream, predicate, collector)

        /**
         * The context, its threadContextElements result and the wrapped downstream collector are
         * all handed to emitWithContext on every value.
         */
        operator fun invoke(
            collector: FlowCollector<Any?>,
            context: CoroutineContext
        ) = OperatorCollector(2, context, threadContextElements(context), SuspendActions(13, null, collector))

        operator fun invoke(
            collector: FlowCollector<Any?>,
            shopId: String,
            authManager: SettingsManager
        ) = OperatorCollector(3, shopId, authManager, collector)
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Passes a value on only when it differs from the previous one.
            0 -> {
                val ref = state as Ref.ObjectRef<Any?>
                val distinctFlow = upstream as DistinctFlow
                val current = ref.element
                // Example with an equality predicate and values 1, 1, 2: the first 1 passes
                // because the ref holds NULL_VALUE, the second 1 is dropped, and 2 passes; the ref
                // changes only when a value passes, so each value is compared with the last one
                // passed on.
                if (current === NULL_VALUE || !distinctFlow.predicate(current, value)) {
                    ref.element = value
                    (collector as FlowCollector<Any?>).emit(value)
                }
            }
            // Drops values while the predicate holds, then passes every value on.
            1 -> {
                val ref = upstream as Ref.BooleanRef
                if (ref.element) {
                    (collector as FlowCollector<Any?>).emit(value)
                    return
                }
                val predicate = state as suspend (Any?) -> Boolean
                if (predicate(value)) {
                    return
                }
                // Example with isPositiveCount and values 3, 0, 5: 3 is dropped, 0 flips the ref
                // and is emitted, and 5 is emitted even though it is positive.
                ref.element = true
                (collector as FlowCollector<Any?>).emit(value)
            }
            // Emits in the given context.
            2 -> {
                emitWithContext(
                    upstream as CoroutineContext,
                    value,
                    state,
                    collector as SuspendActions
                )
            }
            // Completes the settings with the shop info before passing them on.
            else -> {
                val authManager = state as SettingsManager
                // A null settings value is replaced with a default entity for the stored shop id.
                val settings = (value as SettingsEntity?) ?: SettingsEntity(
                    shopId = upstream as String
                )
                val licenseRepo = authManager.authRepository
                // This runs for every settings value before anything is forwarded; a null shopInfo
                // leaves the owner name empty.
                val shopInfo = licenseRepo.licensePreferences.first()
                val normalized = SettingsManager.normalizeSettings(
                    settings,
                    shopInfo?.ownerName ?: ""
                )
                // The currency defaults change before the downstream sees the settings, so
                // anything it formats on receipt already uses the new currency code and country.
                CurrencyFormatter.setDefaults(normalized.currencyCode, normalized.country)
                (collector as FlowCollector<Any?>).emit(normalized)
            }
        }
    }
}
