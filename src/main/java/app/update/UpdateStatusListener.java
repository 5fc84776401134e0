/*
 * Handles an AppUpdateInfo result: it stores the info on the InAppUpdater, works out a prompt
 * decision from availability, the cached prompt config and the current time, then publishes and
 * logs that decision before publishing an update status. A downloaded install wins over everything
 * else and an update already in progress comes next; otherwise the ordinal of the prompt decision
 * picks the status. Every path except the downloaded one also sets the updater's immediate flag.
 */
package app.update;

import app.core.PrinterUtilsKt;
import app.errors.NoWhenBranchException;
import app.functions.ConnectionAction;
import app.runtime.Unit;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class UpdateStatusListener implements ConnectionAction {
    public final CachedUpdateConfig lastPrompt;
    public final Long cachedVersionCode;
    public final boolean isForced;
    public final boolean isStartup;
    public final InAppUpdater viewModel;
    public final boolean useLastPromptedVersion;
    public final InstallSource source;

    public UpdateStatusListener(Long cachedVersionCode, CachedUpdateConfig lastPrompt, InAppUpdater viewModel, InstallSource source, boolean useLastPromptedVersion, boolean isForced, boolean isStartup) {
        this.viewModel = viewModel;
        this.useLastPromptedVersion = useLastPromptedVersion;
        this.lastPrompt = lastPrompt;
        this.source = source;
        this.cachedVersionCode = cachedVersionCode;
        this.isForced = isForced;
        this.isStartup = isStartup;
    }

    @Override
    public final Object invoke(Object p0) {

        var appUpdateInfo = (AppUpdateInfo) p0;
        UpdateState state = UpdateIdle.upToDate;
        viewModel.appUpdateInfo = appUpdateInfo;
        final var _updateStatus = viewModel._updateStatus;
        final var installStatus = appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED;
        final var updateAvailability = appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
        final var updateAvailability2 = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        final var isUpdateTypeAllowed = appUpdateInfo.isUpdateTypeAllowed(1);
        var isUpdateTypeAllowed2 = appUpdateInfo.isUpdateTypeAllowed(0);
        final var availableVersionCode = updateAvailability2 ? Long.valueOf(appUpdateInfo.availableVersionCode()) : null;

        final var shouldPrompt = updateAvailability2 || useLastPromptedVersion;
        // The target version comes from the store when an update is available, otherwise from
        // lastPrompt's latestVersionCode when useLastPromptedVersion is set, and otherwise it is
        // null; a null lastPrompt also gives null.
        var targetVersion = updateAvailability2 ? availableVersionCode : useLastPromptedVersion ? lastPrompt != null ? lastPrompt.latestVersionCode : null : null;


        final var promptDecision = PrinterUtilsKt.promptDecision(lastPrompt, source, targetVersion, shouldPrompt, cachedVersionCode, System.currentTimeMillis(), isForced, isStartup);
        final var _promptState = viewModel._promptState;
        _promptState.updateState(null, promptDecision);
        InAppUpdater serviceLocator2 = viewModel;
        final var telemetry = serviceLocator2.telemetry;
        // Telemetry reports minRequiredVersionCode, or 0 when there is no cached prompt, along
        // with whether the decision defers until idle.
        var priority = lastPrompt != null ? lastPrompt.minRequiredVersionCode : 0;
        boolean deferred = promptDecision == PromptDecision.DEFER_UNTIL_IDLE;
        telemetry.logForcedUpdateDecision(promptDecision.name(), source.name(), priority, deferred);


        // A downloaded update is published as Downloaded without touching immediate, whatever the
        // decision.
        if (installStatus) {
            _updateStatus.updateState(null, Downloaded.instance);
        } else if (updateAvailability) {
            serviceLocator2.immediate = true;
            var isUpdateTypeAllowed1 = true;
            final var str = lastPrompt != null ? lastPrompt.emergencyMessage : null;
            priority = lastPrompt != null ? lastPrompt.latestVersionCode : 0;
            state = new UpdateAvailable(appUpdateInfo, isUpdateTypeAllowed1, str, priority, null);
            _updateStatus.updateState(null, state);
        } else {
            // the first two decisions share the soft prompt path
            switch (promptDecision.ordinal()) {
                // Ordinal 2 sets immediate and passes true; the store info is attached only when
                // an update is available, so a prompt driven by lastPrompt alone carries null
                // info.
                case 2:
                    serviceLocator2.immediate = true;
                    var isUpdateTypeAllowed1 =  (updateAvailability2 ? appUpdateInfo : null);
                    final var emergencyMessage = lastPrompt != null ? lastPrompt.emergencyMessage : null;
                    priority = lastPrompt != null ? lastPrompt.latestVersionCode : 0;
                    state = new UpdateAvailable(isUpdateTypeAllowed1, true, emergencyMessage, priority, null);
                    _updateStatus.updateState(null, state);
                    break;
                case 0:
                case 1:
                    int priority2 = updateAvailability2 && isUpdateTypeAllowed2 ? 1 : 0;
                    serviceLocator2.immediate = false;
                    // Example: with no store update and useLastPromptedVersion false, state stays
                    // upToDate; with an update available and type 0 allowed, it becomes
                    // UpdateAvailable with the info, false, and the emergency message only for
                    // SOFT_PROMPT.
                    if (priority2 != 0 || useLastPromptedVersion) {
                        var updateInfo = priority2 != 0 ? appUpdateInfo : null;
                        final var emergencyMessage2 = lastPrompt != null ? lastPrompt.emergencyMessage : null;
                        var emergencyMessagePayload = promptDecision == PromptDecision.SOFT_PROMPT ? emergencyMessage2 : null;
                        priority = lastPrompt != null ? lastPrompt.latestVersionCode : 0;
                        state = new UpdateAvailable(updateInfo, false, emergencyMessagePayload, priority, null);
                    }
                    _updateStatus.updateState(null, state);
                    break;
                // Ordinal 3 clears immediate and publishes the upToDate default.
                case 3:
                    serviceLocator2.immediate = false;
                    _updateStatus.updateState(null, state);
                    break;

                default:
                    throw new NoWhenBranchException(0);
            }
        }
        return Unit.INSTANCE;
    }
}
