/*
 * Image-request listener of PaymentUtils.loadShopLogo; the kind picks the branch (0: the shop logo).
 * When the logo cannot be loaded, the error drawable (ic_store) gets the same placeholder styling
 * that loadShopLogo gives it when no logo is set: 8dp padding, centred fit and a fixed tint.
 */
package app.menu

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest

class LogoLoadListener(val view: ImageView, val target: ImageView, val kind: Int) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        when (kind) {
            else -> {
                val pad = (8 * view.resources.displayMetrics.density).toInt()
                target.setPadding(pad, pad, pad, pad)
                target.scaleType = ImageView.ScaleType.FIT_CENTER
                target.imageTintList = ColorStateList.valueOf(Color.parseColor("#B0BEC5"))
            }
        }
    }
}
