/*
 * Clickable text span that opens a text dialog over the register fragment with the given title. It
 * shows the privacy policy text in mode 0 and the terms of service in any other mode.
 */
package app.auth

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.auth.RegisterFragment

class LegalLinkSpan(
    private val fragment: RegisterFragment,
    private val title: String,
    private val mode: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (mode) {
            0 -> {
                val contextLocal = fragment.requireContext()
                PaymentUtils.showTextDialog(contextLocal, title, PaymentUtils.getPrivacyPolicyText(), null)
            }
            else -> {
                val contextLocal = fragment.requireContext()
                PaymentUtils.showTextDialog(contextLocal, title, PaymentUtils.getTermsOfServiceText(), null)
            }
        }
    }

    /**
     * Replaces the default link styling, so the span is always drawn in one fixed colour with an
     * underline, whatever the theme's link colour.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#F97316")
        ds.isUnderlineText = true
    }
}
