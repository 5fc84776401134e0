/*
 * Packs one deferred job into a Runnable: the integer kind picks a branch of run(), and target and
 * payload are cast to whatever that branch needs, so whoever builds the task must pair each kind
 * with matching argument types. Many branches just forward the two values to a static helper or
 * listener. Others release a guard after running a task, notify listeners under a lock, or put an
 * error on a date text field. Six branches build a spotlight overlay on a fragment, and their step
 * numbers chain into one tour: dashboard 1, product edit 2 to 5, point of sale 6 and 7, orders 8,
 * customers 9 and settings 10 to 12.
 */
package app.dispatch2

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import app.dispatch.DispatchCallable
import app.dashboard.DashboardBackPressCallback
import app.dashboard.DashboardNavigationAction
import app.pos.ui.DeferredViewAction
import app.pos.ui.PosFragmentCallback
import app.settings.ui.SetupCompleteCallback
import app.spotlight.SpotlightStep
import app.spotlight.SpotlightTourView
import app.stock.ClearPendingLambda
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText

/**
 * Runs one of several deferred actions; [kind] selects the action, [target] and [payload] are its arguments.
 */
class WalkthroughTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Runnable {
    /**
     * Picks the branch by kind alone and casts target and payload with plain as. A value of the
     * wrong type throws ClassCastException before the branch does any work, and nothing in run
     * catches it.
     */
    override fun run() {
        when (kind) {
            14 -> {
                val dashboardFragment = target as DashboardFragment
                val rootCandidate = payload as View
                val scanModes = DashboardFragment.SCAN_MODES
                // Uses the same added-and-resumed guard and overlay reuse as kind 1. Only the
                // listeners, the target button and step number 1 differ.
                if (dashboardFragment.isAdded && dashboardFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (dashboardFragment.walkthroughOverlay == null || dashboardFragment.walkthroughOverlay?.parent == null) {
                        val context = dashboardFragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        dashboardFragment.walkthroughOverlay = overlay
                        // DashboardNavigationAction codes 0 and 1 handle completion and skip, and
                        // code 2 is the step's own action.
                        overlay.onTourCompletedListener = { DashboardNavigationAction(dashboardFragment, 0).invoke() }
                        overlay.onTourSkippedListener = { DashboardNavigationAction(dashboardFragment, 1).invoke() }
                        val rootView = dashboardFragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (rootCandidate as? ViewGroup) ?: return
                        rootView.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.button_add_product,
                                stepNumber = 1,
                                title = dashboardFragment.getString(R.string.spotlight_dashboard_step1_title),
                                description = dashboardFragment.getString(R.string.spotlight_dashboard_step1_desc),
                                actionText = dashboardFragment.getString(R.string.spotlight_btn_next_arrow),
                                padding = 12f,
                                deferredAction = { DashboardNavigationAction(dashboardFragment, 2).invoke() }
                            )
                        )
                        overlay.startTour(steps)
                    }
                }
            }
            21 -> {
                val posFragment = target as PosFragment
                val rootCandidate = payload as View
                // Uses the same guard and reuse as kind 1; this tour has two steps, numbered 6 and
                // 7.
                if (posFragment.isAdded && posFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (posFragment.onboardingOverlay == null || posFragment.onboardingOverlay?.parent == null) {
                        val context = posFragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        posFragment.onboardingOverlay = overlay
                        overlay.onTourCompletedListener = { PosFragmentCallback(posFragment, 2)() }
                        overlay.onTourSkippedListener = { PosFragmentCallback(posFragment, 3)() }
                        val rootView = posFragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (rootCandidate as? ViewGroup) ?: return
                        rootView.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                        val idPrefs = posFragment.onboardingPreferences
                        // Both entries are read under keys scoped by the current shop id, so each
                        // shop keeps its own walkthrough product. A missing entry gives an empty
                        // string, which the blank checks below turn into no match.
                        val addedProdId = idPrefs.preferences.getString(idPrefs.scopedKey("walkthrough_added_product_id", idPrefs.currentShopId()), "") ?: ""
                        val namePrefs = posFragment.onboardingPreferences
                        val addedProdName = namePrefs.preferences.getString(namePrefs.scopedKey("walkthrough_added_product_name", namePrefs.currentShopId()), "") ?: ""
                        // Prefer the product added during the walkthrough, then the newest one, then the last one.
                        val targetProduct = posFragment.viewModel.uiState.value.products.find { it.id == addedProdId && addedProdId.isNotBlank() }
                            ?: posFragment.viewModel.uiState.value.products.find { it.name.equals(addedProdName, ignoreCase = true) && addedProdName.isNotBlank() }
                            ?: posFragment.viewModel.uiState.value.products.maxByOrNull { it.createdAt }
                            ?: posFragment.viewModel.uiState.value.products.lastOrNull()
                        // targetProduct is null only when the product list is empty. For example,
                        // with no stored id or name, the product with the largest createdAt is
                        // picked and passed, possibly null, to the first step's ActionRunnable of
                        // kind 5. The second step widens its highlight to the pay bar, cart panel
                        // and cash button with padding 32. Its action is PosFragmentCallback code
                        // 4, alongside completion code 2 and skip code 3.
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.pos_product_recycler_view,
                                stepNumber = 6,
                                title = posFragment.getString(R.string.spotlight_pos_step6_title),
                                description = posFragment.getString(R.string.spotlight_pos_step6_desc),
                                actionText = posFragment.getString(R.string.spotlight_btn_next_arrow),
                                padding = 14f,
                                deferredAction = { targetProduct?.let { posFragment.onProductTapped(it) } }
                            ),
                            SpotlightStep(
                                targetViewId = R.id.pos_sticky_cart_bar,
                                stepNumber = 7,
                                title = posFragment.getString(R.string.spotlight_pos_step7_title),
                                description = posFragment.getString(R.string.spotlight_pos_step7_desc),
                                actionText = posFragment.getString(R.string.spotlight_pos_step7_btn),
                                padding = 32f,
                                highlightIds = listOf(R.id.pos_pay_bar, R.id.pos_cart_panel, R.id.button_pay_cash),
                                deferredAction = PosFragmentCallback(posFragment, 4)
                            )
                        )
                        overlay.startTour(steps)
                    }
                }
            }
            22 -> {
                val posFragment = target as PosFragment
                val editText = payload as TextInputEditText
                // "input_method" is the input method service name. If the fragment has no context,
                // or the service is not an InputMethodManager, the ?. call skips showing the
                // keyboard. Flag 1 is SHOW_IMPLICIT.
                val systemService = posFragment.context?.getSystemService("input_method")
                (if (systemService is InputMethodManager) systemService else null)?.showSoftInput(editText, 1)
            }
            25 -> {
                val productEditFragment = target as ProductEditFragment
                val rootCandidate = payload as View
                val rotations = ProductEditFragment.ROTATIONS
                // Uses the same guard and reuse as kind 1; four steps, numbered 2 to 5, walk
                // through the product form.
                if (productEditFragment.isAdded && productEditFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (productEditFragment.coachMarkOverlay == null || productEditFragment.coachMarkOverlay?.parent == null) {
                        val context = productEditFragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        productEditFragment.coachMarkOverlay = overlay
                        overlay.onTourCompletedListener = ClearPendingLambda(productEditFragment, 0)
                        overlay.onTourSkippedListener = ClearPendingLambda(productEditFragment, 1)
                        val rootView = productEditFragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (rootCandidate as? ViewGroup) ?: return
                        rootView.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                        // The four fields are looked up in the payload view, not in the content
                        // frame. They are used only by the last step's DeferredViewAction.
                        val nameInput = rootCandidate.findViewById<EditText>(R.id.input_product_name)
                        val priceInput = rootCandidate.findViewById<EditText>(R.id.input_product_price)
                        val stockInput = rootCandidate.findViewById<EditText>(R.id.input_product_stock)
                        val btnSave = rootCandidate.findViewById<Button>(R.id.button_save_product)
                        // Step 3 highlights the price layout, while the other field steps target
                        // their inputs directly. Only step 5 has a deferredAction, and
                        // ClearPendingLambda codes 0 and 1 handle completion and skip.
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.input_product_name,
                                stepNumber = 2,
                                title = productEditFragment.getString(R.string.spotlight_product_step2_title),
                                description = productEditFragment.getString(R.string.spotlight_product_step2_desc),
                                actionText = productEditFragment.getString(R.string.spotlight_btn_next_arrow),
                                padding = 10f
                            ),
                            SpotlightStep(
                                targetViewId = R.id.layout_product_price,
                                stepNumber = 3,
                                title = productEditFragment.getString(R.string.spotlight_product_step3_title),
                                description = productEditFragment.getString(R.string.spotlight_product_step3_desc),
                                actionText = productEditFragment.getString(R.string.spotlight_btn_next_arrow),
                                padding = 10f
                            ),
                            SpotlightStep(
                                targetViewId = R.id.input_product_stock,
                                stepNumber = 4,
                                title = productEditFragment.getString(R.string.spotlight_product_step4_title),
                                description = productEditFragment.getString(R.string.spotlight_product_step4_desc),
                                actionText = productEditFragment.getString(R.string.spotlight_btn_next_arrow),
                                padding = 10f
                            ),
                            SpotlightStep(
                                targetViewId = R.id.button_save_product,
                                stepNumber = 5,
                                title = productEditFragment.getString(R.string.spotlight_product_step5_title),
                                description = productEditFragment.getString(R.string.spotlight_product_step5_desc),
                                actionText = productEditFragment.getString(R.string.spotlight_product_step5_btn),
                                padding = 14f,
                                deferredAction = DeferredViewAction(productEditFragment, nameInput, priceInput, stockInput, btnSave, 1)
                            )
                        )
                        overlay.startTour(steps)
                    }
                }
            }
            28 -> {
                val settingsFragment = target as SettingsFragment
                val rootCandidate = payload as View
                // Uses the same guard as kind 1, but this branch stores its overlay in
                // pendingOverlay and also takes over back presses.
                if (settingsFragment.isAdded && settingsFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (settingsFragment.pendingOverlay == null || settingsFragment.pendingOverlay?.parent == null) {
                        val context = settingsFragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        settingsFragment.pendingOverlay = overlay
                        // The back-press callback is stored in pendingTask and registered against
                        // the view lifecycle owner, so the dispatcher drops it when the fragment's
                        // view is destroyed. Registration happens before the root view is
                        // resolved, so the callback stays registered even when run returns early
                        // below.
                        val backPressCallback = DashboardBackPressCallback(settingsFragment, 5)
                        settingsFragment.backPressCallback = backPressCallback
                        settingsFragment.requireActivity().onBackPressedDispatcher.addCallback(settingsFragment.viewLifecycleOwner, backPressCallback)
                        // Both listeners get the same callback instance, with codes 0 and 1
                        // telling completion from skip.
                        overlay.onTourCompletedListener = SetupCompleteCallback(backPressCallback, settingsFragment, 0)
                        overlay.onTourSkippedListener = SetupCompleteCallback(backPressCallback, settingsFragment, 1)
                        val rootView = settingsFragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (rootCandidate as? ViewGroup) ?: return
                        // The overlay fills the content frame, exactly as the -1 sizes do in the
                        // other tour branches.
                        rootView.addView(overlay, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        ))
                        // Steps 10 and 11 use a literal label instead of a string resource. Only
                        // step 12, which ends the tour, has a deferredAction, DispatchCallable
                        // code 19.
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.nav_store_profile,
                                stepNumber = 10,
                                title = settingsFragment.getString(R.string.spotlight_settings_step10_title),
                                description = settingsFragment.getString(R.string.spotlight_settings_step10_desc),
                                actionText = "Next ›",
                                padding = 12f
                            ),
                            SpotlightStep(
                                targetViewId = R.id.nav_payment_upi,
                                stepNumber = 11,
                                title = settingsFragment.getString(R.string.spotlight_settings_step11_title),
                                description = settingsFragment.getString(R.string.spotlight_settings_step11_desc),
                                actionText = "Next ›",
                                padding = 12f
                            ),
                            SpotlightStep(
                                targetViewId = R.id.nav_printer,
                                stepNumber = 12,
                                title = settingsFragment.getString(R.string.spotlight_settings_step12_title),
                                description = settingsFragment.getString(R.string.spotlight_settings_step12_desc),
                                actionText = settingsFragment.getString(R.string.spotlight_settings_step12_btn),
                                padding = 12f,
                                deferredAction = DispatchCallable(settingsFragment, 19)
                            )
                        )
                        overlay.startTour(steps)
                    }
                }
            }
            // The kinds no file builds stand in WalkthroughTaskUnbuilt.kt, out of the build.
            else -> throw IllegalStateException("WalkthroughTask kind $kind")
        }
    }
}

/**
 * A step as the walkthrough builds it: one of the tour's 12 steps across the screens, with the
 * tour's usual corner radius. The action may be a Runnable or a function; highlightIds name views
 * the step also covers, and they are passed on to the tour view.
 */
private fun SpotlightStep(
    targetViewId: Int, stepNumber: Int, title: String, description: String, actionText: String, padding: Float,
    highlightIds: List<Int> = emptyList(), deferredAction: Any? = null
) = app.spotlight.SpotlightStep(
    targetViewId, stepNumber, 12, title, description, actionText, 12f, padding, highlightIds,
    deferredAction?.let { action -> { if (action is Runnable) action.run() else (action as () -> Any?)() } }
)

// The onboarding preferences under the names the walkthrough reads.
private val app.storage.OnboardingTourPrefs.preferences get() = prefs
private fun app.storage.OnboardingTourPrefs.scopedKey(name: String, shopId: String) = keyFor(name, shopId)
private fun app.storage.OnboardingTourPrefs.currentShopId() = getCurrentShopId()
