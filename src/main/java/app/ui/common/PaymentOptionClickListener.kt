/*
 * Handles a tap on one of four payment options (cash, UPI, card, other) by calling
 * CompareUtil.selectPaymentOption with the owner, the container, radio and icon views of all four
 * options, and the chosen method's name. One listener is built for each option, and the listeners
 * differ only in methodIndex. Every click therefore updates the same shared group of views through
 * a single call.
 */
package app.ui.common

import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref.ObjectRef
import payment.CompareUtil

/**
 * Every view is stored unchanged and forwarded in a fixed order: cash, UPI, card, other, each
 * given as container, radio, icon.
 */
class PaymentOptionClickListener(
    val owner: ObjectRef<*>,
    val cashContainer: View,
    val cashRadio: ImageView,
    val cashIcon: ImageView,
    val upiContainer: View,
    val upiRadio: ImageView,
    val upiIcon: ImageView,
    val cardContainer: View,
    val cardRadio: ImageView,
    val cardIcon: ImageView,
    val otherContainer: View,
    val otherRadio: ImageView,
    val otherIcon: ImageView,
    val methodIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // 0 sends CASH, 1 sends UPI and 2 sends CARD; any other index, negative ones included,
        // sends OTHER. The clicked view itself is never used.
        when (methodIndex) {
            0 -> CompareUtil.selectPaymentOption(
                owner,
                cashContainer,
                cashRadio,
                cashIcon,
                upiContainer,
                upiRadio,
                upiIcon,
                cardContainer,
                cardRadio,
                cardIcon,
                otherContainer,
                otherRadio,
                otherIcon,
                "CASH"
            )

            1 -> CompareUtil.selectPaymentOption(
                owner,
                cashContainer,
                cashRadio,
                cashIcon,
                upiContainer,
                upiRadio,
                upiIcon,
                cardContainer,
                cardRadio,
                cardIcon,
                otherContainer,
                otherRadio,
                otherIcon,
                "UPI"
            )

            2 -> CompareUtil.selectPaymentOption(
                owner,
                cashContainer,
                cashRadio,
                cashIcon,
                upiContainer,
                upiRadio,
                upiIcon,
                cardContainer,
                cardRadio,
                cardIcon,
                otherContainer,
                otherRadio,
                otherIcon,
                "CARD"
            )

            else -> CompareUtil.selectPaymentOption(
                owner,
                cashContainer,
                cashRadio,
                cashIcon,
                upiContainer,
                upiRadio,
                upiIcon,
                cardContainer,
                cardRadio,
                cardIcon,
                otherContainer,
                otherRadio,
                otherIcon,
                "OTHER"
            )
        }
    }
}
