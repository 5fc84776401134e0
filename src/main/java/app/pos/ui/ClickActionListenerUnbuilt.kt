/*
 * OUT OF THE BUILD (README names it): ClickActionListener type 1 (premium plan purchase), moved
 * verbatim out of app/pos/ui/ClickActionListener.kt. No file builds type 1 (PremiumUpgradeFragment
 * runs its own checkout), and SuspendTaskBodies.applyPremiumPlan, which it calls, stays out of the
 * build (it names PremiumPlan, openCreateStore/openSignIn, which stand nowhere).
 */
package app.pos.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.auth.SuspendTaskBodies
import app.settings.ui.PremiumPlan
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// Branch of ClickActionListener.onClick(), inside `when (type)`:
            1 -> {
                val plans = first as List<PremiumPlan>
                val fragment = second as PremiumUpgradeFragment
                // The plan id is read from the shared reference at click time, so the latest
                // selection is used. If no plan matches it, the click does nothing.
                val planId = third as Ref.ObjectRef<String>
                val button = fourth as View
                val titleView = fifth as TextView
                val priceView = sixth as MaterialCardView
                
                val planById = plans.find { it.productId == planId.element }
                if (planById != null) {
                    fragment.viewLifecycleOwner.lifecycleScope
                        .launch { SuspendTaskBodies().applyPremiumPlan(fragment, button, titleView, planById, priceView) }
                }
            }
