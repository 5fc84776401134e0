/*
 * Accepts a suggested product for a spoken phrase. The tap stores the normalized phrase-to-product
 * pair in the shop's catalog memory and removes the chip, then queues the product. Weighed
 * products go back through addProductChips with the spoken quantity.
 */
package app.speech

import app.catalog.CatalogMemory
import com.oblelin.datafleepos.data.local.entity.ProductEntity

class SpokenChipCatalogListener(
    val fragment: VoiceInputBottomSheet,
    val product: ProductEntity,
    val spokenText: String,
    val chip: com.google.android.material.chip.Chip,
    val quantity: Double
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Remember which product this spoken phrase refers to in the shop's catalog memory
        val catalogMemory = fragment.billingStore
        val shopId = product.shopId
        val productId = product.id
        val normalizedPhrase = CatalogMemory.normalizePhrase(spokenText)
        // A blank phrase or blank product id skips the learning step, but the product is still
        // added; Map plus pair replaces any product already stored for the same phrase.
        if (!normalizedPhrase.isBlank() && !productId.isBlank()) {
            catalogMemory.update(shopId) { it + (normalizedPhrase to productId) }
        }
        
        // Remove the chip, then add the product
        fragment.chipGroup.removeView(chip)
        // Weight products are not queued directly; they are handed to addProductChips instead.
        if (product.measurementUnit == "KG") {
            fragment.addProductChips(product, quantity)
        } else {
            fragment.addPendingItem(product, quantity)
            fragment.updateChipsVisibility()
        }
    }
}
