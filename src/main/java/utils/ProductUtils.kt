/*
 * Helpers of the product edit screen: loading a product photo into a view (the app's shared product
 * image loader) and the check that a decoded code passes before it is offered as the barcode.
 */
package utils

import android.widget.ImageView
import app.helpers.AppHelpers

object ProductUtils {
    @JvmStatic
    fun loadImage(imageView: ImageView, imagePath: String?, allowRgb565: Boolean) =
        AppHelpers.loadProductImage(imageView, imagePath, allowRgb565)

    /**
     * At least eight characters, the length every barcode lookup of the form requires, and no
     * blanks inside: "8901234567890" passes, "1234" and "12 345 678" do not.
     */
    @JvmStatic
    fun isValidBarcode(value: String): Boolean = value.length >= 8 && value.none { it.isWhitespace() }
}
