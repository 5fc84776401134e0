/*
 * Styles a login-screen link and, on click, passes its string together with the terms-of-service
 * text (type 0) or the privacy-policy text (any other type) to AmountViewModel.buildPaymentQr. A
 * click does nothing once the fragment has no context.
 */
package app.auth

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.common.AmountViewModel
import com.oblelin.datafleepos.ui.auth.LoginFragment

class LinkSpan(val self: LoginFragment, val context: String, val type: Int) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        self.context?.let {
            when (type) {
                0 -> AmountViewModel.buildPaymentQr(it, context, AmountViewModel.termsOfServiceText, null)
                else -> AmountViewModel.buildPaymentQr(it, context, AmountViewModel.privacyPolicyText, null)
            }
        }
    }
    override fun updateDrawState(paint: TextPaint) {
        paint.color = Color.parseColor("#F97316")
        paint.isUnderlineText = true
    }
}
