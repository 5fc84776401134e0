/*
 * Keeps the premium upgrade screen current while it runs. Mode 0 collects settings from
 * settingsRepository, and any other mode collects billingManager.premiumStatus. Both use
 * collectLatest, so a new emission cancels work still running for the previous one, and the call
 * suspends as long as the flow keeps emitting. Each collector receives the caller's Ref.ObjectRef
 * holders and views.
 */
package app.settings.ui

import android.view.View
import android.widget.LinearLayout
import app.dashboard.SettingsUiUpdater
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

suspend fun PremiumUpgradeFragment.premiumUpgradeLoader(isUserPremium: Ref.ObjectRef<Boolean>, localUpdatesContainer: LinearLayout, displayedCards: ArrayList<View>, win: List<*>, emptyView: View, selectedCounter: Ref.ObjectRef<Int>, currentRole: Ref.ObjectRef<String>, mode: Int) {
    if (mode == 0) {
                        settingsRepository.observeSettings().collectLatest(SettingsUiUpdater(isUserPremium, localUpdatesContainer, displayedCards, win, emptyView, this@premiumUpgradeLoader, selectedCounter, currentRole, 1))
                    } else {
                        billingManager.premiumStatus.collectLatest(PremiumProductsLoader(isUserPremium, localUpdatesContainer, displayedCards, win, emptyView, this@premiumUpgradeLoader, selectedCounter, currentRole))
                    }
}
