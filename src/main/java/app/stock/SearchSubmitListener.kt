/*
 * Submits the trimmed search text as a barcode when the keyboard sends Search or Done, or when
 * Enter is pressed down. The submission runs in the fragment's view-lifecycle scope, so it is
 * cancelled when the view is destroyed.
 */
package app.stock

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import kotlinx.coroutines.launch

class SearchSubmitListener(private val inputField: EditText, private val fragment: StockAuditFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
            val q = inputField.text?.toString()?.trim().orEmpty()
            if (q.isNotBlank()) {
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.auditViewModel.processBarcode(q)
                }
                // Returning true consumes the action only for non-blank input; blank input falls
                // through to default handling.
                return true
            }
        }
        return false
    }
}
