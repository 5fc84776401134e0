package app.speech

import com.oblelin.datafleepos.data.local.entity.ProductEntity

/**
 * A recognized voice line. Product may be null, and quantity is its only mutable field.
 */
data class RecognizedVoiceItem(
    val product: ProductEntity?,
    val customName: String? = null,
    @JvmField var quantity: Double,
    val unitPrice: Double
)
