/*
 * Merges a remote settings document with the device's stored settings, keeping local charge values
 * where the document lacked them.
 */
package app.remote

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/** Wraps a partially-populated settings document. */
data class RemoteSettingsSnapshot(
    val settings: SettingsEntity,
    val hasDeliveryCharge: Boolean,
    val hasPackingCharge: Boolean
) {
    /** Charge fields the document did not carry are taken from [local]. */
    fun applyTo(local: SettingsEntity?): SettingsEntity {
        // Without local settings, the remote values are used as they are, even for charge fields
        // the document lacked.
        if (local == null) return settings
        val localSettings = local
        // Delivery and packing are decided separately. For example, with hasDeliveryCharge true
        // and hasPackingCharge false, delivery comes from the remote copy and packing from local.
        val withDelivery = if (hasDeliveryCharge) settings
            else settings.copy(
                deliveryChargesEnabled = localSettings.deliveryChargesEnabled,
                deliveryChargeAmount = localSettings.deliveryChargeAmount
            )
        if (!hasPackingCharge) {
            return withDelivery.copy(
                packingChargesEnabled = localSettings.packingChargesEnabled,
                packingChargeAmount = localSettings.packingChargeAmount
            )
        }
        return withDelivery
    }
}
