/*
 * Coordinates app updates. It merges a remote version config, cached between runs, with Play's
 * update info, and derives a prompt decision and an update state that observers read as
 * StateFlows. startUpdateCheck first evaluates the cached config and then a freshly fetched one.
 * Each pass queries Play, and either the success branch or UpdateFailureListener writes
 * promptState, updateStatus and immediate. startUpdate later reads the stored AppUpdateInfo and
 * immediate to launch a Play flow, and falls back to openStore when that flow cannot start.
 * Install progress arrives through both a registered listener and a collected installState flow.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.net.toUri
import analytics.AnalyticsLogger
import app.core.promptDecision
import app.install.InstallSourceChecker
import app.license.PurchaseSyncStore
import app.remote.RemoteAppConfigSource
import app.menu.PaymentUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class InAppUpdater(
    context: Context,
    private val appConfigRemoteDataSource: RemoteAppConfigSource,
    private val sessionPreferences: PurchaseSyncStore,
    private val activeSaleTracker: UpdateStatusHolder,
    internal val telemetry: AnalyticsLogger,
    val appUpdateManager: AppUpdateManager,
    private val installSourceResolver: InstallSourceChecker
) {
    /**
     * Coroutines run on the IO dispatcher, so the fetch and the datastore write do not block the
     * caller.
     */
    private val scope = PaymentUtils.createScope("InAppUpdateManager", Dispatchers.IO)
    /**
     * The mutable flows are internal so that InstallStateListener and UpdateFailureListener can
     * write them; outside code sees read-only views.
     */
    internal val updateStatus = MutableStateFlow<UpdateState>(UpdateIdle.upToDate)
    val updateState = updateStatus.asStateFlow()
    internal val promptState = MutableStateFlow(ForcedUpdateState.OK)
    val promptStateFlow = promptState.asStateFlow()
    /**
     * This flow carries only the emergency message from the last evaluated config, and is null
     * when there is none.
     */
    private val cachedState = MutableStateFlow<String?>(null)
    val cachedStateFlow = cachedState.asStateFlow()
    @Volatile var updateInProgress = false

    /**
     * This is written only on a successful Play lookup, so a failed lookup leaves the previous
     * info in place.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    internal var immediate: Boolean = false

    init {
        val installStateUpdatedListener = InstallStateListener(this)
        // Registration failures are swallowed; the installState collector below still reports
        // progress.
        runCatching { appUpdateManager.registerListener(installStateUpdatedListener) }
        
        scope.launch {
            appUpdateManager.installState.collect { state ->
                when (state.installStatus()) {
                    InstallStatus.DOWNLOADED -> updateStatus.value = Downloaded.instance
                    InstallStatus.DOWNLOADING -> updateStatus.value = Downloading(state.bytesDownloaded(), state.totalBytesToDownload())
                    // Other statuses, including FAILED, are left to the registered listener.
                    InstallStatus.INSTALLED, InstallStatus.CANCELED -> updateStatus.value = UpdateIdle.upToDate
                    else -> { }
                }
            }
        }
    }

    fun startUpdateCheck() {
        scope.launch {
            val shopInfo = runCatching { sessionPreferences.syncFlow.first() }.getOrNull()
            // Immediate prompting is blocked only when isOpen() returns false; a missing or
            // unreadable sync state allows it. isOpen() is the session's local-only (explore) test.
            val allowImmediate = shopInfo?.isLocalOnly() != false
            val cachedConfig = sessionPreferences.getSyncState()
            // The first pass uses the cached config, so a decision is published even if the remote
            // fetch fails.
            refreshState(cachedConfig, promptEnabled = allowImmediate)

            // A failed or null fetch ends the check here, and the cache-based state stays in
            // effect.
            val config = runCatching { appConfigRemoteDataSource.fetchConfig() }.getOrNull() ?: return@launch
            val minRequired = config.minRequiredVersionCode
            val latest = config.latestVersionCode
            val message = config.emergencyMessage
            val enforceAfter = config.minRequiredEnforceAt
            val now = System.currentTimeMillis()
            // firstReadAt resets only when the minimum version changes. Example: cached minimum 50
            // and fetched 50 keeps the old timestamp; fetched 60 uses now.
            val firstReadAt = if (cachedConfig?.minRequiredVersionCode == minRequired) {
                cachedConfig.firstReadAt
            } else {
                now
            }
            val updatedCache = CachedUpdateConfig(
                minRequiredVersionCode = minRequired,
                latestVersionCode = latest,
                emergencyMessage = message,
                minRequiredEnforceAt = enforceAfter,
                firstReadAt = firstReadAt
            )
            // The merged config is persisted before the second pass, so the next startUpdateCheck
            // starts from it.
            sessionPreferences.saveSyncState(updatedCache)
            refreshState(updatedCache, promptEnabled = allowImmediate)
        }
    }

    private fun refreshState(cachedConfig: CachedUpdateConfig?, promptEnabled: Boolean) {
        val installSource = installSourceResolver.getInstallSource()
        val activeSale = activeSaleTracker.isBusy.value
        cachedState.value = cachedConfig?.emergencyMessage

        // forceUpdate is true only when a cached config exists and its latest version code exceeds
        // 139; it also gates soft prompts below.
        val forceUpdate = cachedConfig != null && cachedConfig.latestVersionCode > 139L
        // A version code is supplied only for sideloaded installs; other sources pass null.
        val versionCode = if (installSource == InstallSource.SIDELOADED) cachedConfig?.latestVersionCode else null 

        // Normal update flow
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                appUpdateInfo = info
                // Success path: stores the info for startUpdate, then maps the promptDecision
                // result onto promptState, telemetry and updateStatus.
                val cachedMessage = cachedConfig?.emergencyMessage
                val forcedState = promptDecision(
                    cachedConfig,
                    installSource,
                    if (forceUpdate && cachedConfig != null) cachedConfig.latestVersionCode else null,
                    forceUpdate,
                    versionCode,
                    System.currentTimeMillis(),
                    activeSale,
                    promptEnabled
                )
                promptState.value = forcedState
                telemetry.logForcedUpdateDecision(
                    forcedState.name,
                    installSource.name,
                    cachedConfig?.minRequiredVersionCode ?: 0L,
                    forcedState == ForcedUpdateState.DEFER_UNTIL_IDLE
                )
                when (forcedState) {
                    ForcedUpdateState.HARD_BLOCK -> {
                        immediate = true
                        updateStatus.value =
                            UpdateAvailable(
                                updateInfo = info,
                                isImmediate = true,
                                emergencyMessage = cachedMessage,
                                latestVersionCode = cachedConfig?.latestVersionCode ?: 0L
                            )
                    }
                    ForcedUpdateState.DEFER_UNTIL_IDLE,
                    ForcedUpdateState.SOFT_PROMPT -> {
                        immediate = false
                        // Without forceUpdate, a deferred or soft decision is shown as up to date.
                        if (forceUpdate) {
                            val softPromptMessage = if (forcedState == ForcedUpdateState.SOFT_PROMPT) cachedMessage else null
                            updateStatus.value =
                                UpdateAvailable(
                                    updateInfo = info,
                                    isImmediate = false,
                                    emergencyMessage = softPromptMessage,
                                    latestVersionCode = cachedConfig?.latestVersionCode ?: 0L
                                )
                        } else {
                            updateStatus.value = UpdateIdle.upToDate
                        }
                    }
                    ForcedUpdateState.OK -> {
                        immediate = false
                        updateStatus.value = UpdateIdle.upToDate
                    }
                }
            }
            .addOnFailureListener(
                UpdateFailureListener(
                    versionCode,
                    cachedConfig,
                    this,
                    installSource,
                    forceUpdate,
                    activeSale,
                    promptEnabled
                )
            )
    }

    /**
     * Starts the Play update flow when the stored info allows it; otherwise it sends the user to a
     * store or download page.
     */
    fun startUpdate(activity: Activity) {
        // A flow already launched blocks further launches, because updateInProgress is cleared
        // only when a launch fails.
        if (updateInProgress) {
            return
        }
        val info = appUpdateInfo
        val type = if (immediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
        // Determine if the update flow can be started directly
        val allowed = info != null && when (info.updateAvailability()) {
            UpdateAvailability.UPDATE_AVAILABLE -> info.isUpdateTypeAllowed(type)
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> immediate
            else -> false
        }

        if (!allowed) {
            openStore(activity)
            return
        }
        updateInProgress = true
        // A thrown exception counts as a failed launch, the same as a false return.
        val result = runCatching {
            appUpdateManager.startUpdateFlowForResult(
                info!!,
                activity,
                AppUpdateOptions.defaultOptions(type),
                1000
            )
        }.getOrDefault(false)
        // A failed launch resets the guard, so a later call can retry, and opens a store page
        // instead.
        if (!result) {
            updateInProgress = false
            openStore(activity)
        }
    }
    
    /**
     * Picks the best available place to get the update; every startActivity failure is swallowed,
     * so this never throws.
     */
    fun openStore(activity: Activity) {
        val source = installSourceResolver.getInstallSource()
        // getPackageInfo throws when the Play Store package is not installed, which turns into
        // false.
        val hasPlayStore = runCatching { 
            activity.packageManager.getPackageInfo("com.android.vending", 0) 
            true
        }.getOrDefault(false)

        // The store route is tried first: the market URI, then the Play web page, then the generic
        // download page.
        if (source == InstallSource.PLAY_STORE || hasPlayStore) {
            val marketIntent = Intent(Intent.ACTION_VIEW, "market://details?id=${activity.packageName}".toUri())
            val webIntent = Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${activity.packageName}".toUri())
            
            runCatching { activity.startActivity(marketIntent) }
                .onFailure { 
                    runCatching { activity.startActivity(webIntent) } 
                        .onFailure {
                            runCatching { 
                                activity.startActivity(Intent(Intent.ACTION_VIEW, "https://downloads.example".toUri())) 
                            }
                        }
                }
        } else {
            // Without Play as install source or an installed Play Store, only the generic download
            // page is tried.
            runCatching {
                activity.startActivity(Intent(Intent.ACTION_VIEW, "https://downloads.example".toUri()))
            }
        }
    }
}

/** Play's install-state updates as a flow; the listener is registered while the flow is collected. */
private val AppUpdateManager.installState: Flow<InstallState>
    get() = callbackFlow {
        val listener = InstallStateUpdatedListener { trySend(it) }
        registerListener(listener)
        awaitClose { unregisterListener(listener) }
    }
