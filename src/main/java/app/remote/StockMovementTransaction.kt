/*
 * Firestore transaction that records stock movements not yet stored and adjusts a product's stock
 * by their total. It reads every document first, writes only absent movements, and returns the
 * applied delta.
 */
package app.remote

import app.mapper.toFirestoreMap
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Transaction

class StockMovementTransaction(
    private val ref: DocumentReference?,
    private val refs: ArrayList<DocumentReference>,
    private val movements: List<StockMovementEntity>,
    private val merchantId: String,
    private val ids: Set<String>
) : Transaction.Function<Double> {

    override fun apply(transaction: Transaction): Double {
        // All reads come before any write, as Firestore transactions require.
        val exists = if (ref != null) transaction.get(ref).exists() else false
        val existsList = ArrayList<Boolean>(
            refs.size
        )
        for (r in refs) {
            existsList.add(
                transaction.get(r).exists()
            )
        }

        var delta = 0.0
        // refs[i] must belong to movements[i]. For example, deltas −2 and +5 with only the first
        // already stored give delta 5.
        movements.forEachIndexed { index, sm ->
            if (!existsList[index]) {
                transaction.set(refs[index], toFirestoreMap(merchantId, sm))
                if (ids.contains(sm.productId)) {
                    delta += sm.quantityDelta
                }
            }
        }

        // The increment only happens when the product document exists and the sum is non-zero.
        if (ref != null && exists && delta != 0.0) {
            transaction.update(ref, "stockQuantity", FieldValue.increment(delta))
        }
        return delta
    }
}
