package app.speech

import com.oblelin.datafleepos.data.local.entity.ProductEntity

/** How sure the local matcher is that a spoken phrase names [VoiceSuggestion.product]. */
enum class VoiceMatchConfidence { HIGH, MEDIUM, LOW }

/**
 * One spoken part of an order ("2 tea"): the phrase without its quantity, the quantity when one was
 * spoken (null otherwise), the best matching product (null when none comes close) and how sure the
 * match is.
 */
data class VoiceSuggestion(
    val phrase: String,
    val quantity: Double?,
    val product: ProductEntity?,
    val confidence: VoiceMatchConfidence
)
