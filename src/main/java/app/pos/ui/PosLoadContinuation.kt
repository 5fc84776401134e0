package app.pos.ui

import android.view.View
import app.model.ShopInfo
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf

class PosLoadContinuation(
    private val fragment: PosFragment,
    private val view: View,
) {
    suspend fun observeUi(scope: CoroutineScope) {
        // The cart and its totals are rendered from every checkout state (PosFragmentActions kind 2).
        PosFragmentActions(fragment, 2).run()
    }

    suspend fun loadLicense(shopInfo: ShopInfo?) {
        shopInfo?.let {
            val shopId = it.shopId
            // Paid plans use a single locally computed entitlement, others follow the repository
            val licenseFlow = if (it.isLocalOnly()) {
                flowOf(fragment.licenseRepository.getLicense(shopId))
            } else {
                fragment.licenseRepository.observeLicense(shopId)
            }

            licenseFlow.collect { license ->
                if (license != null && view != null) {
                    AdBannerVisibilityTask(shopInfo, view, 0)(license)
                }
            }
        }
    }
}
