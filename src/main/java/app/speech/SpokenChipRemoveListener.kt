/*
 * A tap on a spoken chip queues that chip's product and quantity as a pending item, then removes
 * the chip and has the sheet update chip visibility.
 */
package app.speech

import com.oblelin.datafleepos.data.local.entity.ProductEntity

class SpokenChipRemoveListener(
    val fragment: VoiceInputBottomSheet,
    val product: ProductEntity,
    val quantity: Double,
    val chip: com.google.android.material.chip.Chip
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        fragment.addPendingItem(product, quantity)
        fragment.chipGroup.removeView(chip)
        fragment.updateChipsVisibility()
    }
}
