/*
 * Handles an activity result URI for the product list. Case 0 starts a restore from the URI, and
 * any other case starts an import. Both run in the view model's scope on the IO dispatcher.
 */
package app.stock

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImagePickResultHandler(private val fragment: ProductListFragment, private val caseIndex: Int) :
        ActivityResultCallback<Uri?> {

    override fun onActivityResult(result: Uri?) {
        when (caseIndex) {
            0 -> {
                // A null result means no URI came back, and nothing is launched.
                if (result != null) {
                    val viewModel = fragment.viewModel
                    // requireContext throws if the fragment is no longer attached when the result
                    // arrives.
                    val context = fragment.requireContext()
                    viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.restoreFromUri(context, result) }
                }
            }

            else -> {
                if (result != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.importFromUri(context, result) }
                }
            }
        }

    }

}
