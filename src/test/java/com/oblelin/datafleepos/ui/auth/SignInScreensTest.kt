package com.oblelin.datafleepos.ui.auth

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.navigation.fragment.NavHostFragment
import app.license.getSessionDataStore
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A new install, as a user runs it from the launcher: view the full policy and accept the terms,
 * create the shop account on the register screen, ask for a password reset link, sign in on the
 * login screen, type the mailed code into the verification dialog, and be led into the onboarding
 * wizard; on the next start it opens again and leads on to the setup step, and Settings signs out
 * and back in. Runs on the Auth, Firestore and Functions stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SignInScreensTest {
    // The Auth stand-in's signed-in user lives on in the JVM: later test classes start signed out.
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun settle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun dialogRoot(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    private fun find(view: View, label: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString() == label) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), label)?.let { return it }
        return null
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && !view.text.isNullOrBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun aNewMerchantRegistersSignsInWithTheMailedCodeAndIsLedIntoSetupOnTheNextStart() {
        AndroidKeyStoreStandIn.install()
        // A new install: no session stored by an earlier test of this JVM.
        runBlocking { RuntimeEnvironment.getApplication().getSessionDataStore().edit { it.clear() } }
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val root = activity.window.decorView
        fun tap(label: String) {
            val view = listOfNotNull(dialogRoot(), root).firstNotNullOfOrNull { find(it, label) }
                ?: error("no \"$label\" on screen: ${listOfNotNull(dialogRoot(), root).flatMap(::texts)}")
            view.performClick()
            settle()
        }
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        settle()

        // The full policy's OK brings the terms dialog back.
        tap("View Full Policy")
        tap(activity.getString(android.R.string.ok))
        tap("Agree & Continue")
        assertEquals(R.id.registerFragment, nav.currentDestination?.id)
        type(R.id.input_register_email, "corner@example.com")
        type(R.id.input_register_password, "Secret-123")
        type(R.id.input_register_confirm_password, "Secret-123")
        type(R.id.input_register_phone, "9876543210")
        activity.findViewById<View>(R.id.button_step_1_continue).performClick()
        settle()
        type(R.id.input_register_shop_name, "Corner Shop")
        type(R.id.input_register_city, "Pune")
        activity.findViewById<View>(R.id.checkbox_terms).performClick()
        activity.findViewById<View>(R.id.button_register).performClick()
        settle()
        tap(activity.getString(android.R.string.ok))

        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
        assertEquals("corner@example.com", activity.findViewById<EditText>(R.id.input_email).text.toString())
        // Forgot password? opens the reset form, pre-filled from the email field: the link is sent.
        tap("Forgot password?")
        tap("Send reset link")
        assertEquals("Password reset email sent. Check your inbox.", activity.findViewById<TextView>(R.id.login_banner).text.toString())
        // Without an address the code refuses it.
        type(R.id.input_email, "")
        tap("Forgot password?")
        tap("Send reset link")
        assertTrue(texts(dialogRoot()!!).contains("Sign in failed. Check the email, password, and Firebase Auth setup."))
        tap("Cancel")
        type(R.id.input_email, "corner@example.com")
        activity.findViewById<View>(R.id.button_login).performClick()
        settle()
        // The account is not verified yet: the login screen asks for the code mailed to it.
        val code = ShadowLog.getLogsForTag("FirebaseAuth").map { it.msg }
            .last { it.startsWith("Verification code for corner@example.com: ") }.substringAfterLast(' ')
        val dialog = dialogRoot() ?: error("no verification dialog: ${texts(root)}")
        // The sixth digit submits the code.
        dialog.findViewById<EditText>(R.id.edit_verification_code).setText(code)
        settle()
        // A new shop, not set up and with no products, goes on to the setup wizard.
        assertEquals(R.id.onboardingWizardFragment, nav.currentDestination?.id)

        // The next start: the shop is signed in but not set up and has no products, so the
        // splash opens the setup wizard, which hands the chosen kind of shop to its next step.
        activity.finish()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = next.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        settle()
        assertEquals(R.id.onboardingWizardFragment, host.navController.currentDestination?.id)
        tapOn(next.window.decorView, "Grocery / Supermarket")
        next.findViewById<View>(R.id.btn_continue).performClick()
        settle()
        assertEquals(R.id.onboardingOrderModeFragment, host.navController.currentDestination?.id)
        assertEquals("grocery", host.childFragmentManager.primaryNavigationFragment!!.requireArguments().getString("business_type"))
        // Its continue opens the setup step, whose injected fields (the master catalog's DAO among them) are filled.
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.btn_continue).performClick()
        settle()
        assertEquals(R.id.onboardingSetupFragment, host.navController.currentDestination?.id)

        // Settings > menu > Sign out > Sign out: the sign-in screen stays (the session is gone), and
        // signing in again opens the dashboard.
        host.navController.navigate(R.id.settings_nav_graph)
        settle()
        next.findViewById<MaterialToolbar>(R.id.settings_toolbar).menu.performIdentifierAction(R.id.action_logout, 0)
        settle()
        find(dialogRoot()!!, "Sign out")!!.performClick()
        settle()
        assertEquals(R.id.loginFragment, host.navController.currentDestination?.id)
        next.findViewById<EditText>(R.id.input_email).setText("corner@example.com")
        next.findViewById<EditText>(R.id.input_password).setText("Secret-123")
        next.findViewById<View>(R.id.button_login).performClick()
        settle()
        assertEquals(R.id.dashboardFragment, host.navController.currentDestination?.id)
    }

    /** Taps a list row as a user does: the nearest clickable view around the text. */
    private fun tapOn(root: View, label: String) {
        var view: View? = find(root, label) ?: error("no \"$label\" on screen: ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        settle()
    }
}
