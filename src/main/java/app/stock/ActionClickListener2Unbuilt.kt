/*
 * Out of the build: the premium plan card branch (mode 2) of ActionClickListener2.onClick. It calls
 * PremiumUpgradeFragment.renderPlanCards, a local function of that fragment's onViewCreated that is
 * no member, and nothing builds an ActionClickListener2 in mode 2: the fragment handles its plan
 * cards itself.
 */
package app.stock

import android.view.View
import android.widget.LinearLayout
import app.settings.ui.PremiumPlan
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import kotlin.jvm.internal.Ref

private fun premiumPlanClick(primaryInput: Any?, owner: Any?, secondaryInput: Any?, tertiaryInput: Any?, button: Any?, autoCompleteField: Any?, label: Any?, extraView: Any?, checkBox: Any?) {
    when (2) {
            else -> {
                val ref = primaryInput as Ref.ObjectRef<Any?>
                val option = owner as PremiumPlan
                val linearLayout = secondaryInput as LinearLayout
                val list = tertiaryInput as ArrayList<*>
                val list2 = button as List<*>
                val obj3 = autoCompleteField as PremiumUpgradeFragment
                val objectRef = label as Ref.ObjectRef<Any?>
                val objectRef2 = extraView as Ref.ObjectRef<Any?>
                // The tapped plan's id is stored first, so the ref already holds the new selection
                // when renderPlanCards receives it.
                ref.element = option.id
                PremiumUpgradeFragment.renderPlanCards(
                    linearLayout,
                    list,
                    list2,
                    checkBox as View,
                    obj3,
                    objectRef,
                    objectRef2,
                    ref
                )
            }
    }
}
