/*
 * Turns Firestore document events into shop-license callbacks. Two listener instances share one
 * BooleanRef: the mode 0 listener records whether the primary document exists, and any other mode
 * forwards only while that flag is false. The consumer is cast to OrdersCallbackSink on each
 * delivery, so it must implement that type.
 */
package app.remote

import app.coroutine.parseShopLicense
import app.orders.OrdersCallbackSink
import app.orders.OrdersListenerCallback
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Document listener that forwards the parsed shop license.
 *
 * Mode 0 records in [hasData] whether its document exists; other modes
 * forward only while that document is missing.
 */
class SnapshotListener3(
    private val hasData: kotlin.jvm.internal.Ref.BooleanRef,
    private val consumer: OrdersListenerCallback,
    private val shopId: String,
    private val mode: Int
) : EventListener<DocumentSnapshot> {

    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
            when (mode) {
                0 -> {
                    // mode 0: primary document
                    if (error != null || value == null || !value.exists()) {
                        // Only a successful read of a missing document clears the flag. Errors and
                        // null snapshots leave it unchanged, so a transient failure does not
                        // switch delivery to the fallback.
                        if (error == null && value != null && !value.exists()) hasData.element = false
                        return
                    }
                    // The flag is set before parsing, so an existing primary document silences the
                    // fallback even if parseShopLicense returns null.
                    hasData.element = true
                    val license = value.data
                        ?.let { parseShopLicense(shopId = shopId, data = it) }
                        ?: return
                    (consumer as OrdersCallbackSink).onShopLicense(license)
                }

                else -> {
                    // fallback, used only while the primary document is missing
                    if (error != null || value == null || !value.exists()) return
                    // Until mode 0 has seen an existing primary document, the fallback's license
                    // keeps being delivered.
                    if (hasData.element) return
                    val license = value.data?.let { parseShopLicense(shopId = shopId, data = it) } ?: return
                    (consumer as OrdersCallbackSink).onShopLicense(license)
                }
            }
    }
}
