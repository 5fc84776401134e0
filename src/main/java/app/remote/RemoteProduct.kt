package app.remote

import com.oblelin.datafleepos.data.local.entity.ProductEntity

/**
 * A product document from Firestore, paired with flags describing
 * which parts of the record the document carried.
 */
data class RemoteProduct(
    val product: ProductEntity,
    val hasPurchasePrice: Boolean,
    val hasStock: Boolean,
    val isStub: Boolean,
    val isDeleted: Boolean
)
