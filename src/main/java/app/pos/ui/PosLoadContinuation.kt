package app.pos.ui

import android.view.View
import app.model.ShopInfo
import app.util.CompareUtil
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf

class PosLoadContinuation(
    private val fragment: PosFragment,
    private val view: View,
) {
    suspend fun observeUi(scope: CoroutineScope) {
        fragment.getViewModel().getUiState().collect { state ->
            fragment.renderContent(view, state, scope)
        }
    }

    suspend fun loadLicense(shopInfo: ShopInfo?) {
        shopInfo?.let {
            val shopId = it.getShopId()
            // Paid plans use a single locally computed entitlement, others follow the repository
            val licenseFlow = if (it.isPaidPlan) {
                flowOf(CompareUtil.licenseEntitlementFor(shopId))
            } else {
                fragment.getLicenseRepository().observeLicense(shopId)
            }

            licenseFlow.collect { license ->
                if (license != null && view != null) {
                    AdBannerVisibilityTask.updateAdBannerVisibility(view, shopInfo, license)
                }
            }
        }
    }
}
