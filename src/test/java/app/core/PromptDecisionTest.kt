/*
 * Calls promptDecision through decide. Its defaults stand for a Play Store install with update
 * info, installed 150, nothing seen, no deferral and no snooze, at exactly the deadline. Each
 * assertion changes one or two of these defaults. The results run from OK through SOFT_PROMPT up
 * to DEFER_UNTIL_IDLE or HARD_BLOCK.
 */
package app.core

import app.update.CachedUpdateConfig
import app.update.ForcedUpdateState
import app.update.InstallSource
import org.junit.Assert.assertEquals
import org.junit.Test

/** The forced-update rule: when an old build is only prompted, deferred or blocked. */
class PromptDecisionTest {
    /**
     * This is the same 1_000 that config() writes as firstReadAt, plus the default grace period.
     * At now = deadline a minimum that is not met blocks; one millisecond earlier it only prompts.
     */
    private val deadline = 1_000L + 259_200_000L

    private fun decide(
        config: CachedUpdateConfig?,
        source: InstallSource = InstallSource.PLAY_STORE,
        installed: Long? = 150L,
        hasInfo: Boolean = true,
        latestSeen: Long? = null,
        now: Long = deadline,
        canDefer: Boolean = false,
        snoozed: Boolean = false,
    ) = promptDecision(config, source, installed, hasInfo, latestSeen, now, canDefer, snoozed)

    /**
     * latest defaults to 0 and enforceAt to null, so only an explicit enforceAt moves the
     * deadline, as the 5_000 case shows.
     */
    private fun config(min: Long, latest: Long = 0L, enforceAt: Long? = null) =
        CachedUpdateConfig(min, latest, null, enforceAt, firstReadAt = 1_000L)

    @Test
    fun noConfigOrAMetMinimumIsOk() {
        assertEquals(ForcedUpdateState.OK, decide(null))
        assertEquals(ForcedUpdateState.OK, decide(config(0)))
        // A minimum of 139 is met by the running build while 150 is not, so 150 is the minimum the
        // other tests enforce.
        assertEquals(ForcedUpdateState.OK, decide(config(139)))
    }

    @Test
    fun beforeTheDeadlineOrWithAnUnreachableMinimumOnlyPrompts() {
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150, latest = 145)))
        // Three days after the first read is the default deadline.
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150), now = deadline - 1))
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150, enforceAt = 5_000L), now = 4_999L))
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150), snoozed = true))
    }

    @Test
    fun blocksOnlyWhenAnUpdateMeetingTheMinimumIsAvailable() {
        assertEquals(ForcedUpdateState.HARD_BLOCK, decide(config(150)))
        assertEquals(ForcedUpdateState.DEFER_UNTIL_IDLE, decide(config(150), canDefer = true))
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150), hasInfo = false))
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150), installed = 149L))
        // A sideloaded install blocks once a seen latest of 150 meets the minimum; with none seen
        // it only prompts, even at the deadline.
        assertEquals(ForcedUpdateState.HARD_BLOCK, decide(config(150), source = InstallSource.SIDELOADED, latestSeen = 150L))
        assertEquals(ForcedUpdateState.SOFT_PROMPT, decide(config(150), source = InstallSource.SIDELOADED, latestSeen = null))
    }
}
