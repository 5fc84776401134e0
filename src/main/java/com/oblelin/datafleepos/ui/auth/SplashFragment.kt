/*
 * Shows startup progress from SessionViewModel and, once a finished state arrives, leaves the
 * splash screen for the route it names: the dashboard, the setup wizard, registration, or sign-in
 * when the first login needs internet. Before that first
 * navigation, the user must accept the privacy policy, whose acceptance is stored as a boolean in
 * the "app_prefs" shared preferences. navigationDone makes navigation happen at most once per
 * fragment instance. policyDialogShowing and the dialog references keep the policy dialog from
 * stacking when completed statuses repeat. Navigation removes the splash screen from the back
 * stack.
 */
package com.oblelin.datafleepos.ui.auth

import app.activitytasks.HiltFragment
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.auth.SessionViewModel
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SplashFragment : HiltFragment(R.layout.fragment_splash) {
    private val viewModel: SessionViewModel by viewModels()
    /**
     * Set just before navigateTo and never reset in this class, so later completed statuses are
     * ignored.
     */
    private var navigationDone = false
    /**
     * Set before the policy dialog is shown. It is cleared on dismissal only while navigation has
     * not yet happened, and always in onDestroyView.
     */
    var policyDialogShowing = false
    var policyDialog: AlertDialog? = null
    var secondaryDialog: AlertDialog? = null

    override fun onDestroyView() {
        super.onDestroyView()
        policyDialog?.dismiss()
        policyDialog = null
        secondaryDialog?.dismiss()
        secondaryDialog = null
        // Clearing it lets a recreated view show the policy dialog again.
        policyDialogShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar = view.findViewById<ProgressBar>(R.id.splash_progress)
        val messageText = view.findViewById<TextView>(R.id.splash_message)
        val percentText = view.findViewById<TextView>(R.id.splash_progress_text)

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collectLatest { status ->
                    percentText.text = "${status.progressPercent}%"
                    progressBar.progress = status.progressPercent
                    messageText.text = status.message

                    // Loading states only update the UI. Once navigation is done, finished states
                    // only update it too.
                    if (status.loading || navigationDone || !isAdded) return@collectLatest

                    // A finished state without a route (storage recovery) keeps the splash screen.
                    when {
                        status.routeToDashboard || status.routeToPos ->
                            navigateWhenReady(R.id.action_splashFragment_to_dashboardFragment)
                        status.routeToWizard ->
                            navigateWhenReady(R.id.action_splashFragment_to_onboardingWizardFragment)
                        status.requiresInternetMessage ->
                            navigateWhenReady(
                                R.id.action_splashFragment_to_loginFragment,
                                Bundle().apply { putBoolean("first_login_requires_internet", true) }
                            )
                        status.routeToLogin ->
                            navigateWhenReady(R.id.action_splashFragment_to_registerFragment)
                    }
                }
            }
        }
    }

    // 未同意隐私政策时先弹窗，同意后再导航
    private fun navigateWhenReady(@IdRes action: Int, args: Bundle? = null) {
        if (navigationDone || !isAdded) return

        val ctx = context ?: return
        val prefs = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A missing key counts as not accepted.
        if (!prefs.getBoolean("privacy_policy_accepted", false)) {
            showPolicyDialog {
                // The state is checked again because the user may answer the dialog after the
                // fragment has been detached or after navigation has already happened.
                if (navigationDone || !isAdded) return@showPolicyDialog
                navigationDone = true
                navigateTo(action, args)
            }
            // No navigation happens yet. A repeated completed status calls this method again, and
            // showPolicyDialog's guards keep it to one dialog.
            return
        }

        navigationDone = true
        navigateTo(action, args)
    }

    private fun navigateTo(@IdRes action: Int, args: Bundle?) {
        if (!isAdded || view == null) return
        // After the state has been saved, the navigation is dropped instead of committed.
        if (isStateSaved) return

        val navController = runCatching { findNavController() }.getOrNull() ?: return
        val isAtSplash = navController.currentBackStackEntry
            ?.destination?.id == R.id.splashFragment

        // Navigates only while the splash screen is still on top, so a late duplicate call does
        // nothing. setPopUpTo with inclusive removes the splash screen, so Back does not return to
        // it.
        if (isAtSplash) {
            runCatching {
                // Registration goes back to the sign-in screen beneath it (its "Sign in" link and
                // its success both pop), so sign-in opens first and registration on top of it.
                val first = if (action == R.id.action_splashFragment_to_registerFragment) R.id.action_splashFragment_to_loginFragment else action
                navController.navigate(
                    first,
                    args,
                    NavOptions.Builder()
                        .setPopUpTo(R.id.splashFragment, inclusive = true)
                        .build()
                )
                if (first != action) navController.navigate(R.id.action_loginFragment_to_registerFragment)
            }
        }
    }

    private fun showPolicyDialog(onAccepted: () -> Unit) {
        // Returns if a dialog is already pending or showing.
        if (policyDialogShowing || policyDialog?.isShowing == true || secondaryDialog?.isShowing == true) return
        val ctx = context ?: return
        // Nothing is shown on an activity that is finishing or destroyed.
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        policyDialogShowing = true

        val isZh = java.util.Locale.getDefault().language.startsWith("zh", ignoreCase = true)
        val title = if (isZh) "服务协议与隐私政策提示" else "Terms & Privacy Policy"
        val message = if (isZh) {
            "欢迎使用 ShopTill！在您开始使用前，请认真阅读《用户服务协议》与《隐私政策》。\n\n" +
            "1. 离线优先架构：核心账单流水、商品库存及客户赊账数据均加密保存在您本地设备中。\n" +
            "2. 数据收集与遥测：店铺账号信息（店名、手机号、邮箱）用于身份验证及云端同步；系统会收集匿名化系统诊断数据、崩溃报告（Crashlytics）以保障服务稳定；免费版本集成 AdMob 广告展示。\n" +
            "3. 严格数据保密：我们承诺绝不向任何第三方或数据分析商出售、出租或转让您的商业数据。"
        } else {
            "Welcome to ShopTill! Before you get started, please review our Terms of Service and Privacy Policy.\n\n" +
            "• Offline-First Architecture: Sales invoices, product inventory, and customer ledgers remain securely stored in your local encrypted device database.\n" +
            "• Data & Telemetry Collection: Store account credentials (name, phone, email) are used for authentication and cloud sync. Anonymized diagnostic telemetry and crash reports (Crashlytics) are collected to maintain service reliability. AdMob displays ads on free tiers.\n" +
            "• Privacy & Non-Disclosure: We never sell or rent your store transaction records or customer data to third-party data brokers."
        }
        val btnAgree = if (isZh) "同意并继续" else "Agree & Continue"
        val btnDisagree = if (isZh) "不同意并退出" else "Disagree & Exit"
        val btnView = if (isZh) "查看完整政策" else "View Full Policy"

        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(btnAgree) { _, _ ->
                context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)?.edit { putBoolean("privacy_policy_accepted", true) }
                onAccepted()
            }
            .setNegativeButton(btnDisagree) { _, _ ->
                activity?.finish()
            }
            .setNeutralButton(btnView) { _, _ ->
                val xmlRes = if (isZh) R.xml.privacy_content_zh else R.xml.privacy_content_en
                // Pressing an AlertDialog button also dismisses the dialog, and its dismiss
                // listener clears the flag. The status no longer changes once it is final, so the
                // viewer's own dismissal shows the dialog again; secondaryDialog guards it meanwhile.
                context?.let {
                    secondaryDialog = StaticWebViewDialog(it, if (isZh) "隐私政策及服务协议" else "Privacy Policy & Terms", xmlRes).show()
                        .apply { setOnDismissListener { showPolicyDialog(onAccepted) } }
                }
            }
            .create()
        dialog.setOnDismissListener {
            // The identity check keeps a late dismissal of an older dialog from clearing the
            // reference to a newer one.
            if (policyDialog === dialog) {
                policyDialog = null
            }
            // Once navigation is done, the flag stays set so that no further policy dialog appears
            // on this view.
            if (!navigationDone) {
                policyDialogShowing = false
            }
        }
        policyDialog = dialog
        dialog.show()
    }
}
