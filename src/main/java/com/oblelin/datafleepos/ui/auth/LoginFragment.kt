/*
 * Runs the login screen: it reads the email and password, passes them to AuthViewModel.signIn, and
 * redraws itself from the LoginUiState values the view model emits. Loading shows an overlay and a
 * blocking dialog. An error shows a dialog with the message. Success leads to the dashboard. Every
 * navigation, whether from a link tap or from Success, goes through navigateSafely. The fragment
 * owns the loading and error dialogs and dismisses them in onDestroyView. Credentials that the
 * register screen leaves in this back-stack entry's saved state are filled into the fields once,
 * without logging in.
 */
package com.oblelin.datafleepos.ui.auth

import app.activitytasks.HiltFragment
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.auth.AuthViewModel
import app.auth.LoginClickListener
import app.auth.LoginFieldClickListener
import app.auth.UiCoroutineTask
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LoginFragment : HiltFragment(R.layout.fragment_login) {
    val viewModel: AuthViewModel by viewModels()
    /**
     * Hidden on Idle, Success and Error but kept, then dismissed and replaced on the next Loading.
     */
    var loadingDialog: AlertDialog? = null
    var errorDialog: AlertDialog? = null
    /**
     * Makes sure one Success leads to at most one navigation attempt. Idle, Loading and Error
     * clear it, so only a new login can trigger navigation again.
     */
    var isPendingNavigation = false
    /**
     * The elapsedRealtime of the last navigate call. It is updated only when a navigation is
     * actually attempted, so calls that get blocked do not extend the 500 ms window.
     */
    private var lastNavigationTime = 0L

    // 仅当仍停留在登录页且该 action 可用时导航，500ms 内防重复点击
    fun navigateSafely(@IdRes action: Int) {
        if (!isAdded || view == null) return
        // Fragment transactions are not allowed after the state has been saved, so the call is
        // dropped rather than risking a crash.
        if (isStateSaved) return

        val now = SystemClock.elapsedRealtime()
        // For example, a navigation at 10,000 ms followed by a tap at 10,300 ms gives 300 < 500,
        // so the tap is ignored.
        if (now - lastNavigationTime < 500) return

        // findNavController throws when the fragment is not hosted by a NavHost. runCatching turns
        // that into null and a silent return.
        val navController = runCatching { findNavController() }.getOrNull() ?: return
        // Once the screen has already navigated away, the top of the back stack is no longer the
        // login screen, so a late second tap does nothing.
        val isAtLogin = navController.currentBackStackEntry
            ?.destination?.id == R.id.loginFragment

        if (!isAtLogin) return
        // navigate throws for an action the current destination does not define, so that case is
        // filtered out here.
        if (navController.currentDestination?.getAction(action) == null) return

        lastNavigationTime = now
        runCatching { navController.navigate(action) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the dialogs would outlive the view, and the next onViewCreated would not
        // start from null references.
        loadingDialog?.dismiss()
        loadingDialog = null
        errorDialog?.dismiss()
        errorDialog = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emailInput = view.findViewById<EditText>(R.id.input_email)
        val passwordInput = view.findViewById<EditText>(R.id.input_password)
        val loginBanner = view.findViewById<TextView>(R.id.login_banner)
        val btnRegister = view.findViewById<View>(R.id.layout_register)
        val linkForget = view.findViewById<TextView>(R.id.link_forgot_password)
        val loadingOverlay = view.findViewById<View>(R.id.login_loading_overlay)
        val loadingText = view.findViewById<TextView>(R.id.login_loading_title)
        val btnLogin = view.findViewById<Button>(R.id.button_login)

        // 通过检查 Bundle 决定横幅显隐
        val isFromFirstLoginGuard = arguments?.getBoolean("first_login_requires_internet") ?: false
        loginBanner.isVisible = isFromFirstLoginGuard

        btnLogin.setOnClickListener {
            val email = emailInput.text?.toString()?.trim().orEmpty()
            val password = passwordInput.text?.toString()?.trim().orEmpty()
            // After trimming, a blank field makes the tap do nothing; no error is shown.
            if (email.isNotEmpty() && password.isNotEmpty()) viewModel.signIn(email, password)
        }
        // The reset form is a dialog of this screen (any mode but 0), pre-filled from the email field.
        linkForget.setOnClickListener(LoginFieldClickListener(this, emailInput, 1))
        btnRegister.setOnClickListener { navigateSafely(R.id.action_loginFragment_to_registerFragment) }

        // 演示模式入口，用户可以不登录
        view.findViewById<View>(R.id.layout_explore)?.setOnClickListener(LoginClickListener(this, 3))

        view.findViewById<TextView>(R.id.text_login_privacy_agreement)?.let { textView ->
            val isZh = java.util.Locale.getDefault().language.startsWith("zh", ignoreCase = true)
            val agreementPrefix = if (isZh) "登录即表示您同意我们的 " else "By signing in, you agree to our "
            val tosText = if (isZh) "服务协议" else "Terms of Service"
            val andTxt = if (isZh) " 和 " else " and "
            val ppText = if (isZh) "隐私政策" else "Privacy Policy"

            val fullText = "$agreementPrefix$tosText$andTxt$ppText"
            val spannable = android.text.SpannableString(fullText)

            // In English the prefix is 32 characters long, so "Terms of Service" takes the span 32
            // to 48. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at
            // its edges.
            val tosStart = fullText.indexOf(tosText)
            if (tosStart >= 0) {
                spannable.setSpan(object : android.text.style.ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The locale is checked again at tap time, so the document language
                        // follows the current locale, not the one used for the label.
                        val isZhLocale = java.util.Locale.getDefault().language.startsWith("zh", ignoreCase = true)
                        val xmlRes = if (isZhLocale) R.xml.privacy_content_zh else R.xml.privacy_content_en
                        StaticWebViewDialog(requireContext(), tosText, xmlRes).show()
                    }
                    override fun updateDrawState(ds: android.text.TextPaint) {
                        ds.isUnderlineText = false
                        // Removes the link underline and uses the platform's primary text colour,
                        // so the links look like the surrounding text.
                        ds.color = resources.getColor(android.R.color.primary_text_light, null)
                    }
                }, tosStart, tosStart + tosText.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Continuing the English example, " and " brings the start to 53, so "Privacy Policy"
            // spans 53 to 67, the end of the string.
            val ppStart = fullText.indexOf(ppText)
            if (ppStart >= 0) {
                spannable.setSpan(object : android.text.style.ClickableSpan() {
                    override fun onClick(widget: View) {
                        val isZhLocale = java.util.Locale.getDefault().language.startsWith("zh", ignoreCase = true)
                        val xmlRes = if (isZhLocale) R.xml.privacy_content_zh else R.xml.privacy_content_en
                        StaticWebViewDialog(requireContext(), ppText, xmlRes).show()
                    }
                    override fun updateDrawState(ds: android.text.TextPaint) {
                        ds.isUnderlineText = false
                        ds.color = resources.getColor(android.R.color.primary_text_light, null)
                    }
                }, ppStart, ppStart + ppText.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            textView.text = spannable
            // ClickableSpan gets taps only when a LinkMovementMethod is set. The transparent
            // highlight hides the press tint.
            textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            textView.highlightColor = android.graphics.Color.TRANSPARENT

            // Only Chinese replaces the labels in code; every other language keeps the layout's
            // own texts.
            if (isZh) {
                view.findViewById<android.widget.TextView>(R.id.text_explore_title)?.text = "体验离线收银 / 演示模式"
                view.findViewById<android.widget.TextView>(R.id.text_explore_subtitle)?.text = "无需注册或云端网络，直接体验单机收银与商品管理。"
                btnLogin.text = "登录"
                emailInput.hint = "电子邮箱"
                passwordInput.hint = "密码"
                linkForget.text = "忘记密码？"
                view.findViewById<android.widget.TextView>(R.id.link_register)?.text = "立即注册 →"
            }
        }

        // 从注册页返回后自动填入账号和密码，不触发自动登录
        runCatching { findNavController() }.getOrNull()
            ?.currentBackStackEntry
            ?.savedStateHandle
            ?.let { savedHandle ->
                val registeredEmailData = savedHandle.getLiveData<String>("registeredEmail")
                val registeredPasswordData = savedHandle.getLiveData<String>("registeredPassword")
                // Only the email is observed. The password is read synchronously from its own
                // LiveData, so it is filled only if it was stored before the email arrived.
                registeredEmailData.observe(viewLifecycleOwner) { registeredEmail ->
                    if (registeredEmail.isNullOrEmpty()) return@observe
                    emailInput.setText(registeredEmail)

                    // 同步获取 Password 填入
                    val registeredPassword = registeredPasswordData.value
                    if (!registeredPassword.isNullOrEmpty()) {
                        passwordInput.setText(registeredPassword)
                    }

                    // Removing both keys makes the fill happen once, so a later view does not fill
                    // the fields again.
                    savedHandle.remove<String>("registeredEmail")
                    savedHandle.remove<String>("registeredPassword")
                }
            }

        // Collection runs only while the view is at least STARTED and starts over each time it
        // returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest would cancel work still running for an older state; each branch
                // here is synchronous, so states are applied one after another.
                viewModel.uiStateFlow.collectLatest { state ->
                    when {
                        // An unverified account: the code dialog of UiCoroutineTask takes the place
                        // of the progress dialog and follows the state until the code is verified.
                        state.showVerificationDialog -> {
                            if (loadingDialog?.findViewById<View>(R.id.edit_verification_code) == null) {
                                loadingDialog?.dismiss()
                                loadingDialog = null
                            }
                            UiCoroutineTask(0, loadingOverlay, loadingText, loginBanner, this@LoginFragment).apply { scope = state }.invokeSuspend(Unit)
                        }
                        state.loading -> {
                            // A new login attempt re-arms navigation for its coming Success.
                            isPendingNavigation = false
                            loadingText.text = state.loadingMessage
                            loadingOverlay.isVisible = true

                            // The old dialog is dismissed first, so at most one loading dialog is
                            // on screen.
                            loadingDialog?.dismiss()
                            loadingDialog = MaterialAlertDialogBuilder(requireContext())
                                .setView(R.layout.layout_loading_dialog)
                                .setCancelable(false)
                                .show()
                        }
                        state.loginSucceeded -> {
                            loadingDialog?.hide()
                            loadingOverlay.isVisible = false

                            // If Success arrives twice, for example after the collection restarts,
                            // the second one finds the flag set and does nothing.
                            if (!isPendingNavigation) {
                                isPendingNavigation = true
                                // navigateSafely may still drop this call, for example within 500
                                // ms of another navigation. The flag then stays set, and Success
                                // will not retry until another state clears it. A shop not set up yet
                                // goes to the setup wizard, as in UiCoroutineTask.
                                navigateSafely(if (state.routeToWizard) R.id.action_loginFragment_to_onboardingWizardFragment else R.id.action_loginFragment_to_dashboardFragment)
                            }
                        }
                        state.errorMessage != null -> {
                            isPendingNavigation = false
                            loadingDialog?.hide()
                            loadingOverlay.isVisible = false

                            // Replaces any earlier error dialog. Cancel only closes it and leaves
                            // the login state as it is.
                            errorDialog?.dismiss()
                            errorDialog = MaterialAlertDialogBuilder(requireContext())
                                .setTitle(if (resources.configuration.locales[0].language.startsWith("zh")) "登录失败" else "Login Failed")
                                .setMessage(state.errorMessage)
                                .setNegativeButton(if (resources.configuration.locales[0].language.startsWith("zh")) "取消" else "Cancel", null)
                                .show()
                        }
                        else -> {
                            loadingDialog?.hide()
                            loadingOverlay.isVisible = false
                            isPendingNavigation = false
                            // A banner, such as the password reset's "sent" message, replaces the layout's.
                            if (state.bannerText.isNotBlank()) { loginBanner.text = state.bannerText; loginBanner.isVisible = true }
                        }
                    }
                }
            }
        }
    }
}
