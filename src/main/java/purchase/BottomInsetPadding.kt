/*
 * Sets a view's bottom padding to bottomPadding plus how far the bottom of inset type 8 rises
 * above that of mask 519.
 */
package purchase

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class BottomInsetPadding(val bottomPadding: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeBottom = insets.getInsets(8).bottom
        val sysBottom = insets.getInsets(519).bottom
        // For example, 900 and 120 give a lift of 780; a negative difference gives 0.
        val lift = (imeBottom - sysBottom).coerceAtLeast(0)
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding + lift)
        return insets
    }
}
