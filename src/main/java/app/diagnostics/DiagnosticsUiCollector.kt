/*
 * Shows the diagnostics screen by copying each UI state from the fragment's view model into its
 * text views, one view per field. Some fields also get okColor or errorColor, chosen by an exact
 * string match. collect is a suspending call and must be launched from a coroutine.
 * repeatOnLifecycle starts collecting when the view lifecycle reaches STARTED and cancels it when
 * the lifecycle drops below that state, so the views are only updated while the screen is visible.
 */
package app.diagnostics

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.diagnostics.DiagnosticsFragment
import kotlinx.coroutines.flow.collectLatest

class DiagnosticsUiCollector(
    private val fragment: DiagnosticsFragment,
    private val versionView: TextView,
    private val channelView: TextView,
    private val providerView: TextView,
    private val updateLinkView: TextView,
    private val dbVersionView: TextView,
    private val dbEncryptedView: TextView,
    private val okColor: Int,
    private val errorColor: Int,
    private val activeShopView: TextView,
    private val userEmailView: TextView,
    private val licenseStatusView: TextView,
    private val accessAllowedView: TextView,
    private val syncAllowedView: TextView,
    private val pendingSyncsView: TextView,
    private val printerStateView: TextView,
    private val printerConnectionView: TextView,
    private val printerNameView: TextView,
    private val wifiView: TextView,
    private val bluetoothView: TextView,
    private val usbView: TextView,
    private val nfcView: TextView,
    private val cameraView: TextView
) {
    suspend fun collect() {
        // repeatOnLifecycle suspends until the view lifecycle is destroyed, so collect does not
        // return before then.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest would cancel an earlier block when a newer state arrives, but this
            // block never suspends, so each state is applied in full.
            fragment.viewModel.uiState.collectLatest { state ->
                versionView.text = state.version
                channelView.text = state.channel
                providerView.text = state.provider
                updateLinkView.text = state.updateLink
                dbVersionView.text = state.dbVersion
                dbEncryptedView.text = state.dbEncrypted
                // The match is exact and case-sensitive: only "Yes" gets okColor, while "yes" or
                // the initial empty string gets errorColor.
                dbEncryptedView.setTextColor(if (state.dbEncrypted == "Yes") okColor else errorColor)
                activeShopView.text = state.activeShop
                userEmailView.text = state.userEmail
                licenseStatusView.text = state.licenseStatus
                accessAllowedView.text = state.accessAllowed
                // accessAllowed and syncAllowed are compared with the lowercase text "true", so
                // "True" or "" shows errorColor.
                accessAllowedView.setTextColor(if (state.accessAllowed == "true") okColor else errorColor)
                syncAllowedView.text = state.syncAllowed
                syncAllowedView.setTextColor(if (state.syncAllowed == "true") okColor else errorColor)
                pendingSyncsView.text = state.pendingSyncs
                printerStateView.text = state.printerState
                printerConnectionView.text = state.printerConnection
                printerNameView.text = state.printerName
                applyAvailability(wifiView, state.wifi)
                applyAvailability(bluetoothView, state.bluetooth)
                applyAvailability(usbView, state.usb)
                applyAvailability(nfcView, state.nfc)
                applyAvailability(cameraView, state.camera)
            }
        }
    }

    /**
     * Sets the text and uses okColor only for exactly "Available"; for example, "Unavailable" or
     * "" shows errorColor.
     */
    private fun applyAvailability(view: TextView, value: String) {
        view.text = value
        view.setTextColor(if (value == "Available") okColor else errorColor)
    }
}
