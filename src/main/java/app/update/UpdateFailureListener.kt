/*
 * Decides the update prompt when the Play update-info lookup fails, using only the cached remote
 * config and install source. It runs the same promptDecision rule as the success path. It then
 * publishes the result to the manager's promptState, logs it to telemetry, and sets immediate and
 * updateStatus. Each UpdateAvailable it builds has a null updateInfo, because no Play info was
 * obtained.
 */
package app.update

import app.core.promptDecision
import com.google.android.gms.tasks.OnFailureListener

internal class UpdateFailureListener(
    private val versionCode: Long?,
    private val cachedState: CachedUpdateConfig?,
    private val manager: InAppUpdater,
    private val installSource: InstallSource,
    private val promptEnabled: Boolean,
    private val wantsImmediate: Boolean,
    private val forceUpdate: Boolean
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // The cached latest version code is passed on only when prompting is enabled and a cache
        // exists; otherwise the decision sees null.
        val latestVersionCode = if (promptEnabled && cachedState != null) cachedState.latestVersionCode else null
        val decision = promptDecision(
            cachedState,
            installSource,
            latestVersionCode,
            promptEnabled,
            versionCode,
            System.currentTimeMillis(),
            wantsImmediate,
            forceUpdate
        )
        manager.promptState.value = decision
        // Telemetry gets 0 as the minimum version when there is no cache, and a flag that is true
        // only for a deferred decision.
        manager.telemetry.logForcedUpdateDecision(
            decision.name,
            installSource.name,
            cachedState?.minRequiredVersionCode ?: 0L,
            decision == ForcedUpdateState.DEFER_UNTIL_IDLE
        )

        when (decision) {
            ForcedUpdateState.HARD_BLOCK -> {
                // Setting immediate here decides whether a later startUpdate asks Play for an
                // IMMEDIATE or a FLEXIBLE flow.
                manager.immediate = true
                manager.updateStatus.value =
                    UpdateAvailable(
                        updateInfo = null,
                        isImmediate = true,
                        emergencyMessage = cachedState?.emergencyMessage,
                        latestVersionCode = cachedState?.latestVersionCode ?: 0L
                    )
            }
            ForcedUpdateState.DEFER_UNTIL_IDLE,
            ForcedUpdateState.SOFT_PROMPT -> {
                manager.immediate = false
                if (promptEnabled) {
                    // Only a soft prompt shows the emergency message; a deferred prompt is offered
                    // without one.
                    val softPromptMessage = if (decision == ForcedUpdateState.SOFT_PROMPT) {
                        cachedState?.emergencyMessage
                    } else {
                        null
                    }
                    manager.updateStatus.value =
                        UpdateAvailable(
                            updateInfo = null,
                            isImmediate = false,
                            emergencyMessage = softPromptMessage,
                            latestVersionCode = cachedState?.latestVersionCode ?: 0L
                        )
                } else {
                    // With prompting disabled, a deferred or soft decision is shown as up to date,
                    // so no prompt appears.
                    manager.updateStatus.value = UpdateIdle.upToDate
                }
            }
            // OK clears immediate, so a stale forced state cannot carry over into the next
            // startUpdate.
            ForcedUpdateState.OK -> {
                manager.immediate = false
                manager.updateStatus.value = UpdateIdle.upToDate
            }
        }
    }
}
