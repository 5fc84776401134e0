package app.activitytasks

import app.logging.Logger2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which uncaught crashes the app keeps from the default handler (RetailPosApp installs the router). */
@RunWith(RobolectricTestRunner::class)
class UncaughtExceptionRouterTest {
    private val passedOn = ArrayList<Throwable>()
    private val router = UncaughtExceptionRouter(Logger2()) { _, e -> passedOn.add(e) }

    private fun crash(threadName: String, error: Throwable): Int {
        passedOn.clear()
        router.uncaughtException(Thread(threadName), error)
        return passedOn.size
    }

    @Test
    fun onlyAJsonFailureOnAFirebaseThreadIsKept() {
        assertEquals(0, crash("Firebase Background Thread #1", RuntimeException("Json conversion failed: x")))
        assertEquals(0, crash("firebase-worker", IllegalStateException("wrap", RuntimeException("JSON CONVERSION FAILED"))))
        // Another crash on a Firebase thread, and the same failure on another thread, go on.
        assertEquals(1, crash("Firebase Background Thread #1", RuntimeException("boom")))
        assertEquals(1, crash("main", RuntimeException("Json conversion failed")))
        // Only the message and the direct cause count.
        assertEquals(1, crash("Firebase-1", RuntimeException("a", RuntimeException("b", RuntimeException("Json conversion failed")))))
        assertEquals(1, crash("Firebase-1", RuntimeException()))
    }

    @Test
    fun theBillingIntentSenderCrashIsLoggedAndStillPassedOn() {
        assertEquals(1, crash("main", NullPointerException("IntentSender was null")))
    }
}
