/*
 * Styles a login-screen link and, on click, passes its string together with the terms-of-service
 * text (type 0) or the privacy-policy text (any other type) to PaymentUtils.showTextDialog. A
 * click does nothing once the fragment has no context.
 */
package app.auth

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.auth.LoginFragment

class LinkSpan(val self: LoginFragment, val context: String, val type: Int) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        self.context?.let {
            when (type) {
                0 -> PaymentUtils.showTextDialog(it, context, PaymentUtils.getTermsOfServiceText(), null)
                else -> PaymentUtils.showTextDialog(it, context, PaymentUtils.getPrivacyPolicyText(), null)
            }
        }
    }
    override fun updateDrawState(paint: TextPaint) {
        paint.color = Color.parseColor("#F97316")
        paint.isUnderlineText = true
    }
}
