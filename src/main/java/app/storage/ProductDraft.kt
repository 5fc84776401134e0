/*
 * A product form saved while the user was editing (ProductEditFragment.saveDraft): the text of each
 * field, the photo path, which fields the user changed, and when it was saved. Read back by
 * ProductDraftStore.loadDraft and restored by ProductEditFragment.applyDraft.
 */
package app.storage

data class ProductDraft(
    val shopId: String,
    val productId: String?,
    val name: String,
    val voiceNames: String,
    val sellingPrice: String,
    val purchasePrice: String,
    val stock: String,
    val sku: String,
    val barcode: String,
    val unit: String,
    val category: String,
    val brand: String,
    val status: String,
    val photoPath: String,
    val savedAt: Long,
    val baseUpdatedAt: Long,
    val changedFields: Set<String>
)
