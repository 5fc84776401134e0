/*
 * OUT OF THE BUILD (README names it): the functions of SettingsUiCoroutine.kt that no file calls any more
 * (their screens bind these views themselves now). Kept as they stood.
 */
package app.license
import android.graphics.pdf.PdfDocument
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.datastore.preferences.core.MutablePreferences
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.pos.R
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.auth.DispatchingClickListener
import app.auth.SuspendedTask
import app.dashboard.DashboardClickListener
import app.dashboard.DashboardUiState
import app.model.CustomerBalance
import app.model.ShopLicense
import app.settings.ui.PrivacySwitchSync
import app.settings.ui.SettingsUiState
import app.update.Downloaded
import app.update.Downloading
import app.update.UpdateAvailable
import app.update.UpdateState

// Removes the stored verified-purchase values of a shop.
fun clearVerifiedPurchase(repository: LicenseRepository, shopId: String): suspend (MutablePreferences) -> Unit = { prefs ->
    val keys = repository.keysFor(shopId)
    prefs.remove(keys.verifiedTokenHash)
    prefs.remove(keys.verifiedPurchaseTime)
    prefs.remove(keys.verifiedExpiryDate)
    prefs.remove(keys.verifiedRemoteUpdatedAt)
}

// Writes a license into the preferences of its shop; optional dates are only written when present.
fun saveLicense(repository: LicenseRepository, license: ShopLicense): suspend (MutablePreferences) -> Unit = { prefs ->
    val keys = repository.keysFor(license.shopId)
    prefs[keys.status] = license.status.name
    prefs[keys.trialStartedAt] = license.trialStartedAt
    val expiryDate = license.expiryDate
    if (expiryDate != null) {
        // A null expiry writes nothing, so any value stored earlier under this key stays as it
        // was.
        prefs[keys.expiryDate] = expiryDate
    }
    val cloudSyncExpiry = license.cloudSyncExpiry
    if (cloudSyncExpiry != null) {
        // The cloud sync expiry follows the same rule: a null leaves the earlier stored value in
        // place.
        prefs[keys.cloudSyncExpiry] = cloudSyncExpiry
    }
    prefs[keys.plan] = license.plan.name
    prefs[keys.features] = license.features.entries
        .sortedWith(compareBy { it.key })
        .joinToString(";") { "${it.key}=${it.value}" }
    prefs[keys.planName] = license.planName
    prefs[keys.lastCheckedAt] = license.lastCheckedAt
    prefs[keys.updatedAt] = license.updatedAt
    prefs[keys.updatedBy] = license.updatedBy
}

// Saves the ledger PDF and returns its path; the document is closed in every case.
fun writeLedgerPdf(
    directory: File,
    ledger: CustomerBalance,
    document: PdfDocument
): suspend CoroutineScope.() -> Result<String> = {
    try {
        // Only slashes and backslashes are replaced, so a name like "A/B" gives Ledger_A_B.pdf and
        // cannot add a directory level.
        val namePart = ledger.customerName.replace('/', '_').replace('\\', '_')
        // Two customers whose names map to the same text write to the same file, and
        // FileOutputStream truncates it, so the last write wins.
        val file = File(directory, "Ledger_" + namePart + ".pdf")
        // use closes the stream even when writeTo throws, and the exception then reaches the catch
        // below.
        FileOutputStream(file).use { stream -> document.writeTo(stream) }
        Result.success(file.absolutePath)
    } catch (e: Exception) {
        // Any Exception, including a failure to open the file, is returned as a failure Result and
        // is not thrown.
        Result.failure(e)
    } finally {
        // Runs after success and after failure, so the caller must not touch the document once
        // this lambda has run.
        document.close()
    }
}

/**
 * Every state other than UpdateAvailable hides the banner card.
 */
fun showUpdateBanner(view: View, fragment: DashboardFragment): suspend (UpdateState) -> Unit = { state ->
    val card: View? = view.findViewById(R.id.card_update_alert)
    val title: TextView? = view.findViewById(R.id.text_update_banner_title)
    val description: TextView? = view.findViewById(R.id.text_update_desc)
    when (state) {
        is UpdateAvailable -> {
            card?.visibility = View.VISIBLE
            state.appUpdateInfo?.availableVersionCode()
            if (state.isCritical) {
                // A critical update uses the state's own title when it has one, and a fixed title
                // otherwise.
                title?.text = state.title ?: "Critical Update Required"
                description?.text = "This update is required to keep your terminal secure."
            } else {
                title?.text = "Update available"
                description?.text = "A new version of Shopdesk is ready."
            }
            val updateNow: View? = view.findViewById(R.id.button_update_now)
            // The listeners are set again on each UpdateAvailable emission, which replaces any set
            // before. The two buttons reach the fragment through different codes.
            updateNow?.setOnClickListener(DashboardClickListener(fragment, 22))
            val whatsNew: View? = view.findViewById(R.id.text_view_whats_new)
            whatsNew?.setOnClickListener(DashboardClickListener(fragment, 23))
            val dismiss: View? = view.findViewById(R.id.button_dismiss_update)
            // The dismiss listener gets the card view itself, which may be null if the card is
            // missing.
            dismiss?.setOnClickListener(DispatchingClickListener(card, 4))
        }
        is Downloading -> card?.visibility = View.GONE
        is Downloaded -> card?.visibility = View.GONE
        else -> card?.visibility = View.GONE
    }
}

// Shows the lock button in staff mode or kiosk terminal modes and reflects the lock state.
fun updateLockButton(lockButton: View?, root: View): suspend (Pair<DashboardUiState, Boolean>) -> Unit = { pair ->
    val state = pair.first
    val unlocked = pair.second
    val kiosk = state.terminalMode.equals("self_order", ignoreCase = true) ||
        state.terminalMode.equals("customer_billing", ignoreCase = true)
    val visible = state.staffModeEnabled || kiosk
    lockButton?.visibility = if (visible) View.VISIBLE else View.GONE
    val lockIcon: ImageView? = root.findViewById(R.id.image_lock_terminal)
    if (unlocked) {
        // The text names kiosk whenever terminalMode is self_order or customer_billing, in any
        // case. For example, "SELF_ORDER" with staff mode off still shows the button and uses the
        // kiosk text.
        lockIcon?.setImageResource(R.drawable.ic_lock_open)
        lockButton?.contentDescription =
            if (kiosk) "Kiosk Mode Unlocked (Tap to lock)" else "Staff Mode Unlocked (Tap to lock)"
    } else {
        lockIcon?.setImageResource(R.drawable.ic_lock)
        lockButton?.contentDescription =
            if (kiosk) "Kiosk Mode Locked (Tap to unlock)" else "Staff Mode Locked (Tap to unlock)"
    }
}


// Shows the version line with the shop code (demo shops show explore mode) and the staff mode status.
fun showShopInfo(versionText: TextView, root: View): suspend (SettingsUiState) -> Unit = { state ->
    val settings = state.settings
    if (settings != null) {
        // Demo is detected from the shop id prefix, ignoring case, not from the shop code.
        val isDemo = settings.shopId.startsWith("local_demo_", ignoreCase = true)
        val code = state.shopCode
        // A null, blank or demo-prefixed code counts as no code.
        val shopCode = if (code != null && !code.isBlank() && !code.startsWith("local_demo_", ignoreCase = true)) {
            code
        } else {
            null
        }
        // Demo mode comes first, even when a real code exists. Otherwise a code such as "ab12"
        // becomes "Shop Code: AB12" with the version on a second line.
        val label = if (isDemo) {
            "Explore Mode \u00b7 v2.3.9"
        } else if (shopCode != null) {
            "Shop Code: " + shopCode.uppercase(Locale.ROOT) + "\nv2.3.9"
        } else {
            "Shopdesk v2.3.9"
        }
        // When settings is null, neither the version text nor the staff status changes.
        versionText.text = label
        val status = if (settings.staffModeEnabled) "ON" else "OFF"
        val statusView: TextView? = root.findViewById(R.id.text_staff_mode_status)
        statusView?.text = status
    }
}

