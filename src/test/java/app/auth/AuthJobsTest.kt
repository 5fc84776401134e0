package app.auth

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import app.license.getSessionDataStore
import app.remote.GlobalProductCatalog
import app.repository.AppContainer
import app.repository.GlobalCatalogSyncer
import app.repository.LogoutAction
import app.repository.ProductRepository
import app.repository.RepositoryGraph
import app.transfer.SessionManager
import com.google.firebase.auth.FirebaseAuth
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Register and sign in through the screens' view models, on the app's repositories and the
 * in-process Firebase Auth, Firestore and Functions stand-ins: a registered merchant must verify the
 * mailed code before the first sign-in opens a session, and the unlock prompt then checks the store
 * password against that session.
 */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val graph = RepositoryGraph("shop-auth")
    private val db = graph.database
    private val catalog = GlobalCatalogSyncer(
        Room.inMemoryDatabaseBuilder(graph.context, MasterCatalogDatabase::class.java).allowMainThreadQueries().build().masterProductDao(),
        GlobalProductCatalog(null),
    )
    private val products = ProductRepository(
        graph.context, db, db.productDao(), graph.authRepository, graph.syncScheduler, graph.logger, dagger.Lazy { catalog }, graph.scope,
    )
    private val container = AppContainer(
        db, SessionManager(graph.purchaseSyncStore, graph.scope), graph.syncScheduler, products, db.settingsDao(),
        graph.authRepository, graph.analytics, graph.purchaseSyncStore,
    )

    init {
        // The device is online, and nobody is signed in yet.
        val manager = graph.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        runBlocking { graph.context.getSessionDataStore().edit { it.clear() } }
    }

    // The Auth stand-in's signed-in user lives on in the JVM: sign out so later test classes start signed out.
    @After
    fun close() {
        FirebaseAuth.getInstance().signOut()
        graph.close()
    }

    private fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    private fun mailedCode(email: String): String =
        ShadowLog.getLogsForTag("FirebaseAuth").map { it.msg }
            .last { it.startsWith("Verification code for $email: ") }.substringAfterLast(' ')

    @Test
    fun aRegisteredMerchantSignsInOnlyAfterEnteringTheMailedCode() {
        val register = RegisterViewModel(graph.authRepository)
        runBlocking { register.runMerchantRegistration("owner@example.com", "secret-123", "Corner Shop", "Asha", "9876543210", "Pune", "India") }
        assertTrue(register.state.value.verificationComplete)
        assertNotNull(register.state.value.successMessage)
        // The same email again is a conflict, shown in the conflict dialog.
        runBlocking { register.runMerchantRegistration("owner@example.com", "other-456", "Other Shop", "Ravi", "9123456780", "Pune", "India") }
        assertEquals("Account Already Exists", register.state.value.conflictDialog?.title)

        val login = AuthViewModel(graph.authRepository, products, graph.settingsManager, graph.syncManager, container)
        // Blank fields and a malformed address are refused before any sign-in.
        login.signIn(" ", "secret-123")
        assertEquals("Email and password are required.", login.uiStateFlow.value.errorMessage)
        login.signIn("owner@example", "secret-123")
        assertEquals("Please enter a valid email address.", login.uiStateFlow.value.errorMessage)
        // A wrong password fails with the sign-in service's message.
        login.signIn("owner@example.com", "wrong-pass")
        await { login.uiStateFlow.value.takeIf { !it.loading && it.errorMessage != null } }
        assertFalse(login.uiStateFlow.value.loginSucceeded)

        // The right password on an unverified account asks for the code instead of signing in.
        login.signIn("Owner@Example.com", "secret-123")
        await { login.uiStateFlow.value.takeIf { !it.loading && it.showVerificationDialog } }
        assertNull(runBlocking { graph.authRepository.licensePreferences.first() })
        login.verifyCode("12345")
        assertEquals("Please enter the 6-digit code.", login.uiStateFlow.value.errorMessage)

        login.verifyCode(mailedCode("owner@example.com"))
        await { login.uiStateFlow.value.takeIf { it.loginSucceeded } }
        val session = runBlocking { graph.authRepository.licensePreferences.first() }!!
        assertEquals("owner@example.com", session.email)
        assertFalse(session.isExploreMode())
        // The session reaches the schedulers, so the shop's sync is queued at once.
        assertTrue(graph.workManager.getWorkInfosForUniqueWork("retail_pos_sync_${session.shopId}").get(10, TimeUnit.SECONDS).isNotEmpty())

        // The PIN/unlock prompt checks the store password against the signed-in session.
        assertTrue(runBlocking { graph.authRepository.fetchOnIoDispatcher("wrong-pass") }.isFailure)
        assertEquals(session.shopId, runBlocking { graph.authRepository.fetchOnIoDispatcher("secret-123") }.getOrThrow().shopId)

        // Signing out ends the session for the schedulers as well, so no more sync is queued for the shop.
        runBlocking { LogoutAction(true, graph.authRepository)(graph.scope) }
        assertNull(graph.syncScheduler.sessionContext.getActiveSession())
    }
}
