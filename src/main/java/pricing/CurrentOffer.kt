/*
 * The premium offer the sync screen points unpaid shops at: the wording of its upgrade action.
 */
package pricing

data class Offer(val upgradeLabel: String)

fun currentOffer(): Offer = Offer("Upgrade to PRO")
