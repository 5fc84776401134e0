/*
 * Hosts the app's single navigation screen: a nav host fragment with a bottom navigation bar, plus
 * app-wide dialogs for forced updates and the owner PIN lock. Lifecycle callbacks start, stop and
 * query the injected managers, and most start-up work is handed to coroutines in lifecycleScope.
 * Hardware key events pass through a scan buffer, so keyboard-wedge barcode scanners emit whole
 * codes instead of typing into views. Several fields are read across callbacks: modeKey,
 * isStaffLoggedIn and the staffModeLocked flow decide bottom-bar visibility, and
 * needsForcedUpdateDialog carries a deferred forced-update dialog from showForcedUpdateBlockDialog
 * to onPostResume.
 */
package com.oblelin.datafleepos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf

import app.license.PurchaseSyncStore

import app.database.DatabaseKeyManager

import app.customers.ClickHandler

import com.oblelin.datafleepos.telemetry.TelemetryWorker
import com.oblelin.pos.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import app.repository.LicenseRepository
import app.repository.AppContainer
import app.repository.SettingsManager
import app.repository.AuthRepository

import app.pos.ui.ShopTaskCoroutine
import app.pos.ui.NavigationTask

import app.activitytasks.NavigationDestinationListener
import app.activitytasks.DialogCancelListener
import app.activitytasks.HiltActivityBase
import app.activitytasks.PinUnlockClickListener
import app.activitytasks.StartupCoroutine
import app.activitytasks.StartupCoroutine2
import app.activitytasks.PresentationState
import app.activitytasks.PresenceManager
import app.activitytasks.ResumePollCoroutine
import app.activitytasks.WindowInsetsPaddingListener

import app.model.LicenseEntitlement
import app.model.ShopInfo

import app.billing.PlayPurchaseReconciler
import app.billing.BillingManager

import app.transfer.SessionExpiryMonitor

import app.currency.NetworkMonitor

import analytics.AnalyticsLogger

import app.device.FeatureDetector

import app.logging.AppLogger
import app.logging.Logger2
import app.dispatch.DispatchCallable

import app.messaging.fcm.DeviceIdentifier

import app.printer.PrinterSessionManager

import app.scan.ScanBuffer


import app.sync.RealtimeSyncManager
import app.sync.SyncManager
import app.sync.SyncScheduler

import app.telemetry.TelemetryScheduler

import app.update.ForcedUpdateFragment
import app.update.ForcedUpdateState
import app.update.InAppUpdater
import app.update.UpdateAvailable

import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Hilt injects the lateinit fields below during super.onCreate, so reading any of them earlier
 * throws UninitializedPropertyAccessException.
 */
@AndroidEntryPoint
class MainActivity : HiltActivityBase() {
    @Inject lateinit var deviceCapabilityManager: FeatureDetector
    @Inject lateinit var telemetry: AnalyticsLogger
    @Inject lateinit var barcodeWedgeInterceptor: ScanBuffer
    @Inject lateinit var storeSetupManager: PrinterSessionManager
    @Inject lateinit var appLogger: AppLogger
    @Inject lateinit var realtimeFirestoreSyncManager: RealtimeSyncManager
    @Inject lateinit var authRepository: AuthRepository
    @Inject internal lateinit var inAppUpdateManager: InAppUpdater
    @Inject lateinit var printerManager: SettingsManager
    @Inject lateinit var sessionTimeoutManager: LicenseRepository
    @Inject lateinit var staffRoleController: SyncScheduler
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var telemetryScheduler: TelemetryScheduler
    @Inject lateinit var kioskController: AppContainer
    @Inject internal lateinit var sessionPreferences: PurchaseSyncStore
    @Inject lateinit var shopConfig: SessionExpiryMonitor
    @Inject lateinit var presenceManager: PresenceManager
    @Inject lateinit var deviceTokenManager: DeviceIdentifier
    @Inject internal lateinit var databaseEncryptionManager: DatabaseKeyManager
    @Inject lateinit var networkStatusTracker: PlayPurchaseReconciler
    @Inject lateinit var orientationLock: BillingManager
    @Inject lateinit var networkMonitor: NetworkMonitor

    // The names the start-up tasks and listeners read these services under.
    val printerSessionManager: PrinterSessionManager get() = storeSetupManager
    val settingsRepository: SettingsManager get() = printerManager
    val licenseRepository: LicenseRepository get() = sessionTimeoutManager
    val syncScheduler: SyncScheduler get() = staffRoleController
    val demoStoreManager: AppContainer get() = kioskController
    val exploreModeTimeoutCoordinator: SessionExpiryMonitor get() = shopConfig
    val playPurchaseReconciler: PlayPurchaseReconciler get() = networkStatusTracker
    val billingManager: BillingManager get() = orientationLock

    /**
     * Cancelled in onStop.
     */
    var authJob: Job? = null
    var leftDrawable: Drawable? = null
    var rightDrawable: Drawable? = null
    /**
     * Read together with modeKey and the lock flow, both when deciding whether the bottom bar is
     * hidden and when onStop decides whether to release the lock.
     */
    var isStaffLoggedIn: Boolean = false
    var lastNavRoute: String? = null
    var dataMigrator: LicenseEntitlement? = null
    /**
     * Holds the last forced-update dialog created here; the fragment manager tag, not this field,
     * is what detects a dialog that is already shown.
     */
    var forcedUpdateDialog: ForcedUpdateFragment? = null
    /**
     * Set when the forced-update dialog could not be shown at once or its show call threw;
     * onPostResume retries while the update state is HARD_BLOCK.
     */
    var needsForcedUpdateDialog: Boolean = false
    /**
     * Set when a required update flow returns without RESULT_OK, just before updates are checked
     * again.
     */
    var pendingRestore: Boolean = false
    var pinDialog: AlertDialog? = null
    var updateFlowHandled: Boolean = false
    /**
     * Set when an optional in-app update flow ends without RESULT_OK.
     */
    var updateDeclined: Boolean = false
    /**
     * Poll coroutine started after an optional update is declined. Each decline cancels the
     * previous one before replacing it, and onDestroy cancels it, so at most one runs.
     */
    var resumeJob: Job? = null

    /**
     * Created lazily on first read, so it is never touched before the activity has a base context.
     */
    val prefs: SharedPreferences by lazy { DispatchCallable(this, 12)() as SharedPreferences }
    /**
     * Backing flow for the nav lock. In this class only setNavLocked writes it, and
     * staffModeLockedFlow exposes it read-only to observers.
     */
    val staffModeLocked: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val staffModeLockedFlow: StateFlow<Boolean> = staffModeLocked
    /**
     * Current selling mode. Only self_order and customer_billing count as kiosk modes, so the
     * default makes isKioskMode return false until another value is assigned.
     */
    var modeKey: String = "staff_billing"
    /**
     * Registered in a field initializer, so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    val activityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    val isStaffModeLocked: Boolean
        get() = staffModeLocked.value

    /**
     * Verification before a guarded action (the product list's edit and delete) is the owner PIN,
     * asked for while staff mode is locked: locked means verification is required and pending,
     * unlocked means verified.
     */
    val requiresVerification: Boolean
        get() = staffModeLocked.value
    val verificationState: Boolean
        get() = staffModeLocked.value

    fun isVerified(): Boolean = !staffModeLocked.value

    /** Runs [block] once the owner PIN has been entered correctly. */
    fun requestVerification(block: () -> Unit) = showPinDialog { if (it) block() }

    /** The PIN dialog as the product list asks for it; the dialog words itself by the order mode. */
    fun showPinDialog(style: PinDialogStyle, isSwitchMode: Boolean, onResult: (Boolean?) -> Unit) = showPinDialog { onResult(it) }

    /** The dashboard's notification centre clears this and asks for a refresh when it closes. */
    val isSettingsSaving = MutableStateFlow(false)
    val dashboardRefreshTrigger = MutableLiveData<Unit>()

    /** The dashboard's staff-lock tile while locked: unlocks staff mode once the owner PIN is entered. */
    suspend fun disablePin() = suspendCancellableCoroutine { continuation ->
        showPinDialog { unlocked ->
            if (unlocked) setNavLocked(false)
            continuation.resume(Unit)
        }
    }

    /**
     * Writes the lock flag and refreshes the bottom bar in the same call, so visibility never
     * waits for a flow collector. Call it on the main thread, because the refresh touches views.
     */
    fun setNavLocked(locked: Boolean) {
        staffModeLocked.value = locked
        updateBottomNavVisibility()
    }

    /**
     * Shows the blocking forced-update dialog only when fragment transactions are allowed.
     * Example: if called while paused but not finishing, the state is DEFER_UNTIL_RESUME, so the
     * flag is set and onPostResume calls back here. If called while finishing or destroyed, the
     * flag is cleared and nothing is shown.
     */
    fun showForcedUpdateBlockDialog() {
        val finishing = isFinishing
        val destroyed = isDestroyed
        val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        // When state is saved, a show or commit would throw IllegalStateException, so this forces
        // deferral even while resumed.
        val stateSaved = supportFragmentManager.isStateSaved
        val state = if (!finishing && !destroyed) {
            if (resumed && !stateSaved) PresentationState.SHOW_NOW else PresentationState.DEFER_UNTIL_RESUME
        } else {
            PresentationState.IGNORE
        }
        when (state) {
            PresentationState.SHOW_NOW -> {}
            PresentationState.DEFER_UNTIL_RESUME -> {
                // Shown again from onPostResume.
                needsForcedUpdateDialog = true
                return
            }
            PresentationState.IGNORE -> {
                needsForcedUpdateDialog = false
                return
            }
        }
        needsForcedUpdateDialog = false
        // Looks the dialog up by tag, so a dialog that survived recreation is found even though
        // forcedUpdateDialog starts out null in the new instance.
        val existing = supportFragmentManager.findFragmentByTag("ForcedUpdateBlockDialog") as? DialogFragment
        if (existing != null && existing.isAdded) {
            val dialog = existing.dialog
            if (dialog != null && dialog.isShowing) {
                return
            }
        }
        // A tagged fragment that is not showing is removed first, so two fragments never share the
        // tag. commitNow runs synchronously, and a failure is ignored because the new dialog is
        // shown either way.
        if (existing != null) {
            runCatching { supportFragmentManager.commitNow { remove(existing) } }
        }
        // The message may be null. It goes into the arguments bundle, so the dialog fragment can
        // still read it after recreation.
        val message = inAppUpdateManager.cachedStateFlow.value
        val dialog = ForcedUpdateFragment()
        val arguments = Bundle()
        arguments.putString("emergency_message", message)
        dialog.arguments = arguments
        forcedUpdateDialog = dialog
        // show can throw if state was saved between the checks above and this call; the flag then
        // makes onPostResume retry.
        val result = runCatching { dialog.show(supportFragmentManager, "ForcedUpdateBlockDialog") }
        if (result.exceptionOrNull() != null) {
            needsForcedUpdateDialog = true
        }
    }

    /**
     * Shows the owner PIN dialog that unlocks staff or kiosk mode.
     */
    fun showPinDialog(onResult: (Boolean) -> Unit) {
        // Inflated with no parent, so the dialog that hosts the view supplies its layout params.
        val dialogView = layoutInflater.inflate(R.layout.dialog_pin_setup, null)
        val edtPin = dialogView.findViewById<TextInputEditText>(R.id.edit_pin)
        val layoutPin = dialogView.findViewById<View>(R.id.layout_pin_input)
        val edtPassword = dialogView.findViewById<TextInputEditText>(R.id.edit_store_password)
        val layoutPassword = dialogView.findViewById<View>(R.id.layout_password_input)
        val txtAttemptWarning = dialogView.findViewById<TextView>(R.id.text_attempt_warning)
        val layoutSupport = dialogView.findViewById<View>(R.id.layout_support_recovery)
        val btnWhatsapp = dialogView.findViewById<View>(R.id.btn_whatsapp_support)
        val btnForgot = dialogView.findViewById<TextView>(R.id.btn_forgot_pin)
        val btnSave = dialogView.findViewById<MaterialButton>(R.id.btn_save)
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val txtTitle = dialogView.findViewById<TextView>(R.id.text_dialog_title)
        val txtDesc = dialogView.findViewById<TextView>(R.id.text_dialog_desc)

        // Adapt text based on lock context
        val isKiosk = isKioskMode(modeKey)
        // A single mutable holder is handed to both the forgot-PIN listener and the save listener,
        // so the two share whatever it records.
        val forgotPinState = kotlin.jvm.internal.Ref.BooleanRef()
        txtTitle.text = if (isKiosk) "Kiosk Mode Locked" else "Staff Mode Locked"
        txtDesc.text = if (isKiosk) "Enter Owner PIN to exit Kiosk mode." else "Enter Owner PIN to unlock reports and settings."
        btnSave.text = "Unlock"
        btnForgot.visibility = View.VISIBLE

        // A stored lockout end time in the future disables Unlock. Example: 1500 ms left gives 1 s
        // by integer division; 400 ms left gives 0, which is shown as 1 s so the message never
        // reads 0s.
        val currentTime = System.currentTimeMillis()
        if (currentTime < prefs.getLong("lockout_until_ms", 0L)) {
            val remainingSeconds = (prefs.getLong("lockout_until_ms", 0L) - currentTime) / 1000
            val displaySeconds = if ((remainingSeconds < 1L)) 1L else remainingSeconds
            txtAttemptWarning.visibility = View.VISIBLE
            txtAttemptWarning.text = "Too many failed attempts. Try again in " + displaySeconds + "s."
            layoutSupport.visibility = View.VISIBLE
            btnSave.isEnabled = false
        } else if (getFailedPinAttempts() > 0) {
            txtAttemptWarning.visibility = View.VISIBLE
            txtAttemptWarning.text = "Incorrect PIN (" + getFailedPinAttempts() + "/5 attempts)."
            if ((getFailedPinAttempts() >= 3)) {
                layoutSupport.visibility = View.VISIBLE
            }
        }

        btnForgot.setOnClickListener(
            PinUnlockClickListener(forgotPinState, txtTitle, txtDesc, layoutPin, layoutPassword, btnForgot, btnSave, txtAttemptWarning, isKiosk, this)
        )
        btnWhatsapp.setOnClickListener { lifecycleScope.launch { StartupCoroutine(this@MainActivity).runForgotPin() } }

        // The dialog is cancelable, so back or an outside tap reaches the cancel listener, which
        // also receives onResult, just as the Cancel button's handler does.
        val pinDialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        btnCancel.setOnClickListener(ClickHandler(14, pinDialog, onResult))
        pinDialog.setOnCancelListener(DialogCancelListener(onResult))
        // The save listener gets the dialog, both inputs, the warning and support views and
        // onResult, so checking the entry and reporting the outcome happen in that listener rather
        // than here.
        btnSave.setOnClickListener(
            PinUnlockClickListener(forgotPinState, edtPassword, this, btnSave, edtPin, pinDialog, isKiosk, onResult, txtAttemptWarning, layoutSupport)
        )

        this.pinDialog = pinDialog
        pinDialog.show()
    }

    /**
     * Recomputes bottom-bar visibility from the current destination, the mode and the lock flag.
     * Example: in a kiosk mode with the lock unset, the bar is gone even on posFragment. In
     * staff_billing mode on a listed destination it is visible. On any destination outside the
     * list it is always gone.
     */
    fun updateBottomNavVisibility() {
        // Returns quietly when no bottom bar view is found.
        val navView = findViewById<BottomNavigationView?>(R.id.bottom_nav_view) ?: return

        val isKioskRestricted = isKioskMode(modeKey)
        // Hidden in kiosk mode unless the lock flag is set.
        val hideForKiosk = !((!isStaffLoggedIn && !isKioskRestricted) || isStaffModeLocked)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        val destId = navHostFragment?.navController?.currentDestination?.id

        // checkoutReceiptDialog is included in the list, so the bar stays visible while the
        // receipt dialog is the current destination.
        val isOnTab = (destId == R.id.dashboardFragment) ||
            (destId == R.id.posFragment) ||
            (destId == R.id.checkoutReceiptDialog) ||
            (destId == R.id.ordersFragment) ||
            (destId == R.id.salesHistoryFragment) ||
            (destId == R.id.productListFragment) ||
            (destId == R.id.customersFragment) ||
            (destId == R.id.settingsFragment)

        navView.visibility = if (!isOnTab || (isKioskRestricted && hideForKiosk)) View.GONE else View.VISIBLE

        // Every tab item is set visible on each call, so an item hidden elsewhere is restored on
        // the next refresh.
        navView.menu.findItem(R.id.salesHistoryFragment)?.isVisible = true
        navView.menu.findItem(R.id.productListFragment)?.isVisible = true
        navView.menu.findItem(R.id.customersFragment)?.isVisible = true
        navView.menu.findItem(R.id.settings_nav_graph)?.isVisible = true
    }

    /**
     * Runs before onCreate and before injection, so it reads only the incoming configuration.
     * Example: a 360x640 dp screen at 320 dpi qualifies and becomes 272 dpi, 423x752 dp, with a
     * smallest width of 423, so layouts see a larger screen drawn at 85% scale.
     */
    override fun attachBaseContext(newBase: Context) {
        var context = newBase
        val configuration = newBase.resources.configuration
        val smallestScreenWidthDp = configuration.smallestScreenWidthDp
        // Scales the UI down on small, low-resolution screens.
        if (1 <= smallestScreenWidthDp && smallestScreenWidthDp < 361 &&
            Math.max(configuration.screenWidthDp, configuration.screenHeightDp) <= 640
        ) {
            val scaledConfiguration = Configuration(configuration)
            scaledConfiguration.densityDpi = (configuration.densityDpi * 0.85f).toInt()
            scaledConfiguration.screenWidthDp = (configuration.screenWidthDp / 0.85f).toInt()
            scaledConfiguration.screenHeightDp = (configuration.screenHeightDp / 0.85f).toInt()
            scaledConfiguration.smallestScreenWidthDp = (configuration.smallestScreenWidthDp / 0.85f).toInt()
            context = newBase.createConfigurationContext(scaledConfiguration)
        }
        // When the scaled context is built, it becomes the activity's base context, so every
        // resource lookup in the activity uses it.
        super.attachBaseContext(context)
    }

    /**
     * Collects keystrokes from a keyboard-wedge barcode scanner and emits complete scans.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Buffer and timing state live in the injected ScanBuffer, so they persist between calls.
        // Only ACTION_DOWN events feed the buffer; key-up events always go to super.
        val interceptor = barcodeWedgeInterceptor
        var character: Char? = null
        val buffer = interceptor.buffer
        if (event.action == KeyEvent.ACTION_DOWN) {
            val eventTime = event.eventTime
            // A gap of more than 60 ms since the previous key drops the partial buffer, so slower
            // input starts a new sequence.
            if (eventTime - interceptor.lastKeyTime > 60L) {
                buffer.setLength(0)
            }
            interceptor.lastKeyTime = eventTime
            if (event.keyCode != KeyEvent.KEYCODE_ENTER && event.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && event.keyCode != KeyEvent.KEYCODE_TAB) {
                val unicodeChar = event.unicodeChar
                // Keys with no Unicode value fall back to their key codes. KEYCODE_0 is 7, and 7 +
                // 41 gives 48, which is '0'. KEYCODE_A is 29, and 29 + 36 gives 65, which is 'A',
                // so letters come out upper-case.
                if (unicodeChar > 0) {
                    character = unicodeChar.toChar()
                } else {
                    val keyCode = event.keyCode
                    if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
                        character = (keyCode + 41).toChar()
                    } else if (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z) {
                        character = (keyCode + 36).toChar()
                    } else if (keyCode == KeyEvent.KEYCODE_MINUS) {
                        character = '-'
                    } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
                        character = '.'
                    }
                }
                if (character != null && !Character.isISOControl(character)) {
                    // A buffer already holding 64 characters is discarded before the append, which
                    // bounds its size when no terminator ever arrives.
                    if (buffer.length >= 64) {
                        buffer.setLength(0)
                    }
                    buffer.append(character)
                }
            } else {
                // Enter, numpad Enter or Tab ends a scan, and the buffer is cleared in every case.
                val scan = buffer.toString()
                buffer.setLength(0)
                // Fewer than six characters counts as ordinary key input and falls through to
                // super. A scan of six or more consumes the terminator key even when it is
                // suppressed as a repeat, that is, the same code within 120 ms is not emitted
                // again. tryEmit never suspends key dispatch.
                if (scan.length >= 6) {
                    if (scan != interceptor.lastScan || eventTime - interceptor.lastScanTime >= 120L) {
                        interceptor.lastScan = scan
                        interceptor.lastScanTime = eventTime
                        interceptor.scans.tryEmit(scan)
                    }
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Requires the nav host fragment to exist, or the cast throws. Falls back to super when the
     * controller has nothing to pop.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return navHostFragment.navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Launches the update prompt coroutine only while the activity is alive and no dialog held in
     * pinDialog is showing, so the prompt never stacks over owner PIN entry.
     */
    fun onUpdateAvailable(state: UpdateAvailable) {
        if (!isFinishing && !isDestroyed) {
            val dialog = pinDialog
            if (dialog == null || !dialog.isShowing) {
                @Suppress("UNCHECKED_CAST")
                lifecycleScope.launch(block = ShopTaskCoroutine(3, null, this, state) as suspend CoroutineScope.() -> Unit)
            }
        }
    }

    /**
     * Resolves the shop's license now, after its purchases were reconciled on start-up.
     */
    suspend fun reconcileWithLicense(info: ShopInfo) {
        licenseRepository.getLicense(info.shopId)
    }

    /**
     * Returns the stored failure count, or 0 when it was never written; showPinDialog may read it
     * up to three times per call.
     */
    fun getFailedPinAttempts(): Int {
        return prefs.getInt("failed_pin_attempts", 0)
    }

    /**
     * Handles only request code 1000, the in-app update flow, and clears the running flag for any
     * result. On cancel or failure, a required update sets pendingRestore and checks again so the
     * user is prompted again. An optional update sets updateDeclined and restarts the resume poll,
     * cancelling any earlier poll first.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            inAppUpdateManager.updateInProgress = false
            if (resultCode != RESULT_OK) {
                val state = inAppUpdateManager.updateState.value
                if (state is UpdateAvailable && state.isImmediate) {
                    pendingRestore = true
                    inAppUpdateManager.startUpdateCheck()
                    return
                }
                updateDeclined = true
                resumeJob?.cancel()
                resumeJob = lifecycleScope.launch { ResumePollCoroutine(this@MainActivity).run() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher tap that would create a second instance on top of an existing task finishes
        // at once, so the existing task comes forward instead.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
            return
        }
        // Tablets follow the landscape-lock preference, phones stay in portrait.
        if (resources.configuration.smallestScreenWidthDp >= 600) {
            // The landscape lock defaults to on when the preference was never written; sensor
            // landscape still allows either landscape direction.
            requestedOrientation = if (getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("pref_tablet_landscape_lock", true))
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        val navHostView = findViewById<View>(R.id.nav_host_fragment)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // The view's own padding is captured before the listener is installed and passed to it
        // along with the bottom bar, so inset handling has these base values to work from.
        val paddingLeft = navHostView.paddingLeft
        val paddingTop = navHostView.paddingTop
        val paddingRight = navHostView.paddingRight
        val paddingBottom = navHostView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            navHostView,
            WindowInsetsPaddingListener(bottomNav, paddingBottom, paddingLeft, paddingTop, paddingRight)
        )
        // Requests insets right away, so padding is applied without waiting for the next layout
        // pass.
        ViewCompat.requestApplyInsets(navHostView)

        // The flag is read from the database key manager's own preferences. The dialog only
        // informs and does nothing on OK, and nothing here clears the flag, so the warning appears
        // on every create while the flag is set.
        if (databaseEncryptionManager.prefs().getBoolean("keystore_recovery_required", false)) {
            MaterialAlertDialogBuilder(this)
                .setTitle("Security Storage Warning")
                .setMessage("Device Keystore encountered a hardware decryption timeout. Your store data is preserved on device. Please reboot your device to reset hardware crypto modules.")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        // Start-up tasks run in lifecycleScope, so each is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { StartupCoroutine2(7, this@MainActivity)(this) }
        lifecycleScope.launch { StartupCoroutine2(9, this@MainActivity)(this) }

        // Capabilities are read once per create and recorded under two key spellings: camelCase
        // keys, including hasWifi, for the telemetry logger, and snake_case keys without Wi-Fi for
        // the event and the app logger.
        val capabilities = deviceCapabilityManager.detectFeatures()
        val hasCameraScanner = capabilities.hasCameraScanner
        val hasNfc = capabilities.hasNfc
        val hasUsbHost = capabilities.hasUsbHost
        val hasBluetooth = capabilities.hasBluetooth
        Logger2.setCrashKey("hasWifi", capabilities.hasWifi.toString())
        Logger2.setCrashKey("hasBluetooth", hasBluetooth.toString())
        Logger2.setCrashKey("hasUsbHost", hasUsbHost.toString())
        Logger2.setCrashKey("hasNfc", hasNfc.toString())
        Logger2.setCrashKey("hasCameraScanner", hasCameraScanner.toString())
        telemetry.logEvent(
            "hardware_capabilities",
            "has_bluetooth" to hasBluetooth,
            "has_usb_host" to hasUsbHost,
            "has_camera_scanner" to hasCameraScanner,
            "has_nfc" to hasNfc,
        )
        appLogger.setCustomKey("has_camera_scanner", hasCameraScanner.toString())
        appLogger.setCustomKey("has_bluetooth", hasBluetooth.toString())
        appLogger.setCustomKey("has_usb_host", hasUsbHost.toString())
        appLogger.setCustomKey("has_nfc", hasNfc.toString())

        lifecycleScope.launch { StartupCoroutine2(10, this@MainActivity)(this) }
        lifecycleScope.launch { StartupCoroutine2(11, this@MainActivity)(this) }
        lifecycleScope.launch { StartupCoroutine2(13, this@MainActivity)(this) }

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val navView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // The selected-item listener set after setupWithNavController replaces the one that call
        // installed, so tab taps are handled by handleDestination with the
        // controller.
        navView.setupWithNavController(navController)
        navView.setOnItemReselectedListener { }
        navView.setOnItemSelectedListener { item -> handleDestination(item, navController) }
        navController.addOnDestinationChangedListener(NavigationDestinationListener(this, navController, navView, navHostFragment))

        lifecycleScope.launch { StartupCoroutine2(4, this@MainActivity)(this) }
        lifecycleScope.launch { StartupCoroutine2(2, this@MainActivity)(this) }
        // A cold launch carrying a NAVIGATE_TO extra is routed here; later intents arrive through
        // onNewIntent.
        handleNavigationIntent(intent)
    }

    /**
     * Cleanup runs on every destroy, including configuration changes, but the final teardown task
     * runs only when finishing. That task uses a new IO-dispatcher scope because lifecycleScope is
     * cancelled as the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        resumeJob?.cancel()
        resumeJob = null
        pinDialog?.dismiss()
        pinDialog = null
        realtimeFirestoreSyncManager.stopListeners()
        if (isFinishing) {
            CoroutineScope(Dispatchers.IO).launch { StartupCoroutine2(14, this@MainActivity)(this) }
        }
    }

    /**
     * setIntent makes getIntent return the new intent, which handleNavigationIntent may then
     * replace.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleNavigationIntent(intent)
    }

    /**
     * Retries a deferred forced-update dialog once fragment transactions are allowed again. The
     * retry also requires the state to still be HARD_BLOCK, so a lifted block shows nothing.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (needsForcedUpdateDialog && inAppUpdateManager.promptStateFlow.value == ForcedUpdateState.HARD_BLOCK) {
            showForcedUpdateBlockDialog()
        }
    }

    /**
     * Update availability is checked on every resume, including the resume after returning from
     * the update flow.
     */
    override fun onResume() {
        super.onResume()
        inAppUpdateManager.startUpdateCheck()
    }

    /**
     * Telemetry is scheduled only after the privacy policy is accepted. The auth job is cancelled
     * and relaunched on each start, pairing with its cancellation in onStop, so only one runs at a
     * time.
     */
    override fun onStart() {
        super.onStart()
        val privacyAccepted = getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("privacy_policy_accepted", false)
        if (privacyAccepted) {
            telemetryScheduler.schedule()
        }
        authJob?.cancel()
        authJob = lifecycleScope.launch { if (privacyAccepted) StartupCoroutine(this@MainActivity).runOnStarted() }
    }

    /**
     * Stops realtime sync and marks presence offline whenever the screen leaves view. A set nav
     * lock is released when a staff login or a kiosk mode is active. With privacy accepted,
     * pending telemetry work is cancelled and replaced by one offline-flagged request that waits
     * for a network connection; REPLACE keeps at most one such request queued.
     */
    override fun onStop() {
        super.onStop()
        authJob?.cancel()
        authJob = null
        realtimeFirestoreSyncManager.stopListeners()
        presenceManager.detach()
        val isKiosk = isKioskMode(modeKey)
        if ((isStaffLoggedIn || isKiosk) && isStaffModeLocked) {
            setNavLocked(false)
        }
        if (getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("privacy_policy_accepted", false)) {
            val workManager = telemetryScheduler.workManager
            workManager.cancelUniqueWork("oblelin_pos_telemetry_now")
            workManager.cancelUniqueWork("oblelin_pos_telemetry")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(TelemetryWorker::class.java)
                .setConstraints(constraints)
                .addTag("oblelin_pos_telemetry_tag")
                .setInputData(workDataOf("is_offline" to true))
                .build()
            workManager.enqueueUniqueWork("oblelin_pos_telemetry_offline", ExistingWorkPolicy.REPLACE, request)
        }
    }

    /**
     * Routes an incoming intent to the destination named by its "NAVIGATE_TO" extra.
     * Called from onCreate and onNewIntent.
     */
    fun handleNavigationIntent(intent: Intent?) {
        intent ?: return
        // An intent without the extra, or with an unlisted destination, is ignored and left as it
        // is.
        val destination = intent.getStringExtra("NAVIGATE_TO") ?: return

        when (destination) {
            "premium_upgrade", "notifications", "customer_orders" -> {
                // Replaces the activity intent with a bare one, so later reads of getIntent no
                // longer carry the extra.
                setIntent(Intent(this, MainActivity::class.java))
                lifecycleScope.launch { NavigationTask.navigateTo(this@MainActivity, destination) }
            }
        }
    }

    /**
     * Returns quietly when no nav host is found. Otherwise the navigation goes through
     * runOnUiThread, which runs it at once when already on the main thread.
     */
    fun navigateToDestination(destId: Int, args: Bundle?) {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        val navController = navHostFragment?.navController
        Log.d("MainActivity", "navigateToDestination called: destId=$destId, controller=$navController")
        if ((navController == null)) {
            return
        }
        runOnUiThread { navController.navigate(destId, args) }
    }

    companion object {
        /** A locked staff mode (see verificationState) is a verification still to be done. */
        @JvmStatic
        fun isVerificationPending(state: Boolean): Boolean = state

        @JvmStatic
        fun isKioskMode(mode: String?): Boolean {
            return (mode.equals("self_order", ignoreCase = true) || mode.equals("customer_billing", ignoreCase = true))
        }

        @JvmStatic
        fun isInBackStack(navController: NavController, destinationId: Int): Boolean {
            return runCatching { navController.getBackStackEntry(destinationId) }.isSuccess
        }

        /**
         * Navigates to the tab of [item]. Tapping the dashboard tab while it is on the back stack
         * pops back to it; other tabs pop up to the dashboard, the POS screen or the graph start.
         */
        @JvmStatic
        fun handleDestination(item: MenuItem, navController: NavController): Boolean {
            if (item.itemId == R.id.dashboardFragment && isInBackStack(navController, R.id.dashboardFragment)) {
                navController.popBackStack(R.id.dashboardFragment, false)
                return true
            }
            // Single-top keeps a second copy of a tab from stacking up, and restoreState brings
            // back a tab's saved back stack.
            val builder = NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setRestoreState(true)
            // Only items whose order lacks the secondary category bit pop the stack, saving state.
            // Example: with posFragment on the stack but not the dashboard, tapping Customers pops
            // to posFragment and saves what was above it.
            if ((item.order and Menu.CATEGORY_SECONDARY) == 0) {
                val popUpToId = if (isInBackStack(navController, R.id.dashboardFragment)) {
                    R.id.dashboardFragment
                } else if (isInBackStack(navController, R.id.posFragment)) {
                    R.id.posFragment
                } else {
                    navController.graph.findStartDestination().id
                }
                builder.setPopUpTo(popUpToId, inclusive = false, saveState = true)
            }
            // Returns true only when the new destination or one of its parents is the tapped item,
            // which lets the bar select it. An unknown destination id is caught and returns false,
            // so the tap is ignored.
            return try {
                navController.navigate(item.itemId, null, builder.build())
                navController.currentDestination?.hierarchy?.any { it.id == item.itemId } == true
            } catch (e: IllegalArgumentException) {
                Log.w("MainActivity", "Ignoring tab navigation to " + item.itemId + ": " + e.message)
                false
            }
        }
    }
}
