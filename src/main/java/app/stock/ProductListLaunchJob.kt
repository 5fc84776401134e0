/*
 * Keeps the product list's license views in step with stored license preferences, while the
 * fragment's view is at least started.
 */
package app.stock

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlinx.coroutines.flow.collectLatest

private suspend fun ProductListFragment.launchProductListOnStart(rootView: View) {
    // collectLatest drops an unfinished update when a newer preference value arrives, so only the
    // newest value is shown.
    authRepository.licensePreferences.collectLatest { pref ->
        updateLicenseViews(rootView, pref)
    }
}

private suspend fun ProductListFragment.observeProductListStartFlows(rootView: View) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launchProductListOnStart(rootView)
    }
}
