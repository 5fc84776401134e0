/*
 * Opens the privacy policy (kind 0) or the terms of service (any other kind) in an external app.
 * If launching fails, it shows the same document in an in-app text dialog, and the language flag
 * only chooses the dialog title.
 */
package app.about

import android.content.Intent
import android.net.Uri
import android.view.View
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.about.AboutFragment

class LegalLinkClickListener(
    val fragment: AboutFragment,
    val useChinese: Boolean,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val u = "https://pos-vendor.example/"
        when (kind) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${u}privacy"))
                // runCatching catches any throwable from startActivity, such as
                // ActivityNotFoundException when no installed app handles the view intent.
                val res = runCatching {
                    fragment.startActivity(intent)
                }
                // No browser could open the link: show the text in-app instead
                if (res.exceptionOrNull() != null) {
                    val ctx = fragment.requireContext()
                    val title = if (useChinese) "隐私政策" else "Privacy Policy"
                    // The body text comes from PaymentUtils with no language argument, so only the
                    // title follows useChinese.
                    PaymentUtils.showTextDialog(ctx, title, PaymentUtils.getPrivacyPolicyText(), null)
                }
            }
            else -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${u}terms"))
                val res = runCatching {
                    fragment.startActivity(intent)
                }
                // This is the same fallback as the privacy branch, using the terms text and title.
                if (res.exceptionOrNull() != null) {
                    val ctx = fragment.requireContext()
                    val title = if (useChinese) "用户服务协议" else "Terms of Service"
                    PaymentUtils.showTextDialog(ctx, title, PaymentUtils.getTermsOfServiceText(), null)
                }
            }
        }
    }
}
