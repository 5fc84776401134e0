/*
 * Checks that SessionManager publishes the ShopInfo its PurchaseSyncStore already holds once its
 * start task has run, and that clearSession and setSession update both the published state and the
 * store. The manager is given a supervisor scope on the IO dispatcher, which is cancelled in
 * finally so nothing the manager launched outlives the test.
 */
package app.transfer

import androidx.test.core.app.ApplicationProvider
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    @Test
    fun startLoadsStoredSession_thenClearAndSetPublishAfterStoring() = runBlocking {
        val store = PurchaseSyncStore(ApplicationProvider.getApplicationContext())
        // Positional fields; the same object is expected back from getActiveSession.
        val stored = ShopInfo("u1", "a@b.c", "shop-1", "S1")
        // Stored before the manager exists, so the session can only come from the start task's
        // load.
        store.saveProduct(stored)
        // The scope the manager runs its start task in; the test waits on sessionState until that
        // task has published.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val manager = SessionManager(store, scope)
            // The start task publishes the session the store already holds.
            withTimeout(5_000) { manager.sessionState.first { it is Active } }
            assertEquals(stored, manager.getActiveSession())

            manager.clearSession()
            // assertSame requires the cleared state to be the very Inactive.cleared object, not
            // merely an equal one.
            assertSame(Inactive.cleared, manager.sessionState.value)
            assertNull(manager.getActiveSession())
            // Clearing also empties the store, so syncFlow's first value is null.
            assertNull(store.syncFlow.first())

            val next = ShopInfo("u2", "d@e.f", "local_demo_2", "S2")
            manager.setSession(next)
            // The new session is published as Active(next) at once and also written to the store.
            assertEquals(Active(next), manager.sessionState.value)
            assertEquals(next, store.syncFlow.first())
        } finally {
            scope.cancel()
        }
    }
}
