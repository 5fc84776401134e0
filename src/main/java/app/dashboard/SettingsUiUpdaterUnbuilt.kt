/*
 * OUT OF THE BUILD (README names it): bindPlanCardsData, moved verbatim from SettingsUiUpdater.kt.
 * No file calls it; it calls PremiumUpgradeFragment.renderPlanCards, which is a local function of the
 * fragment's onViewCreated (the fragment renders its plan cards itself), and billing.PlanInfo /
 * PlanResolver and SettingsEntity.subscriptionPlan/subscriptionExpiry, which the tree does not hold.
 */
package app.dashboard

import android.view.View
import android.widget.LinearLayout
import billing.PlanInfo
import billing.PlanResolver
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import kotlin.jvm.internal.Ref

/** Re-renders the plan cards only when the plan derived from [settings] changes. */
fun bindPlanCardsData(
    currentPlan: Ref.ObjectRef<PlanInfo?>,
    llPlanCards: LinearLayout,
    cardContainers: ArrayList<View>,
    radioViews: List<View>,
    rootView: View,
    fragment: PremiumUpgradeFragment,
    selectionRef: Ref.ObjectRef<Any?>,
    cardStateRef: Ref.ObjectRef<Any?>,
    settings: SettingsEntity
) {
    // The plan is derived from both the plan field and the expiry, so a change to either can
    // produce a different PlanInfo.
    val plan = PlanResolver.resolve(settings.subscriptionPlan, settings.subscriptionExpiry)
    // The != check calls equals, so emitting the same plan again skips the costly re-render.
    if (currentPlan.element != plan) {
        // The holder is updated before rendering because renderPlanCards receives the same
        // currentPlan holder and reads the new plan from it.
        currentPlan.element = plan
        PremiumUpgradeFragment.renderPlanCards(
            llPlanCards, cardContainers, radioViews, rootView, fragment,
            selectionRef, currentPlan, cardStateRef
        )
    }
}

