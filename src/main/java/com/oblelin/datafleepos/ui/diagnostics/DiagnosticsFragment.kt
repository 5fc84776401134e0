/*
 * Shows a read-only diagnostics screen. It subscribes to the view model's UI state and copies each
 * field into a TextView, rendering the three boolean flags as words tinted with success or error
 * colors. The refresh button calls the view model's refresh. The initial load is started only
 * after the collector has been set up. No input flows back from the views except the refresh and
 * back actions.
 */
package com.oblelin.datafleepos.ui.diagnostics

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import app.diagnostics.DiagnosticsUiState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import dagger.hilt.android.AndroidEntryPoint
import app.diagnostics.DiagnosticsViewModel
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DiagnosticsFragment : HiltFragment(R.layout.fragment_diagnostics) {

    val viewModel: DiagnosticsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's navigation icon acts as the back action by popping this fragment off the
        // navigation back stack.
        view.findViewById<MaterialToolbar>(R.id.diagnostics_toolbar)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        view.findViewById<View>(R.id.button_refresh_diagnostics).setOnClickListener {
            viewModel.refresh()
        }

        // All target views are resolved once up front, so each state emission only assigns text
        // and colors instead of searching the view tree again.
        val versionValue = view.findViewById<TextView>(R.id.diag_version)
        val channelValue = view.findViewById<TextView>(R.id.diag_channel)
        val providerValue = view.findViewById<TextView>(R.id.diag_provider)
        val updateLinkValue = view.findViewById<TextView>(R.id.diag_update_link)
        val dbVersionValue = view.findViewById<TextView>(R.id.diag_db_version)
        val encryptedValue = view.findViewById<TextView>(R.id.diag_db_encrypted)
        val activeShopValue = view.findViewById<TextView>(R.id.diag_active_shop)
        val userEmailValue = view.findViewById<TextView>(R.id.diag_user_email)
        val licenseStatusValue = view.findViewById<TextView>(R.id.diag_license_status)
        val accessAllowedValue = view.findViewById<TextView>(R.id.diag_access_allowed)
        val syncAllowedValue = view.findViewById<TextView>(R.id.diag_sync_allowed)
        val pendingSyncsValue = view.findViewById<TextView>(R.id.diag_pending_syncs)
        val printerStateValue = view.findViewById<TextView>(R.id.diag_printer_state)
        val printerConnectionValue = view.findViewById<TextView>(R.id.diag_printer_connection)
        val printerNameValue = view.findViewById<TextView>(R.id.diag_printer_name)
        val wifiValue = view.findViewById<TextView>(R.id.diag_wifi)
        val bluetoothValue = view.findViewById<TextView>(R.id.diag_bluetooth)
        val usbValue = view.findViewById<TextView>(R.id.diag_usb)
        val nfcValue = view.findViewById<TextView>(R.id.diag_nfc)
        val cameraValue = view.findViewById<TextView>(R.id.diag_camera)

        // Colors are resolved once from the fragment's context and reused for every emission.
        val colorSuccess = ContextCompat.getColor(requireContext(), R.color.color_success)
        val colorError = ContextCompat.getColor(requireContext(), R.color.color_error)
        ContextCompat.getColor(requireContext(), R.color.color_on_surface)

        // Collection is bound to the view lifecycle. Each emission rewrites every field, so no
        // value from an earlier state can linger on screen.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                versionValue.text = state.versionName
                channelValue.text = state.updateChannel
                providerValue.text = state.updateProviderHost
                updateLinkValue.text = state.updateLink

                dbVersionValue.text = state.dbVersion
                // A true flag shows "Encrypted" in the success color; false shows "Plain" in the
                // error color. Text and color are always set together.
                encryptedValue.text = if (state.dbEncrypted == "Yes") "Encrypted" else "Plain"
                encryptedValue.setTextColor(if (state.dbEncrypted == "Yes") colorSuccess else colorError)
                activeShopValue.text = state.activeShop

                userEmailValue.text = state.userEmail
                licenseStatusValue.text = state.licenseStatus
                // Access and sync use the same pattern: true gives "Yes" in the success color and
                // false gives "No" in the error color, each set on every emission.
                accessAllowedValue.text = if (state.accessAllowed == "true") "Yes" else "No"
                accessAllowedValue.setTextColor(if (state.accessAllowed == "true") colorSuccess else colorError)
                syncAllowedValue.text = if (state.syncAllowed == "true") "Yes" else "No"
                syncAllowedValue.setTextColor(if (state.syncAllowed == "true") colorSuccess else colorError)
                // The pending count is shown as its plain decimal value, e.g. 3 becomes "3", with
                // no color applied.
                pendingSyncsValue.text = state.pendingSyncs.toString()

                printerStateValue.text = state.printerState
                printerConnectionValue.text = state.printerConnection
                printerNameValue.text = state.printerName

                wifiValue.text = state.wifi
                bluetoothValue.text = state.bluetooth
                usbValue.text = state.usb
                nfcValue.text = state.nfc
                cameraValue.text = state.camera
            }
        }

        viewModel.viewModelScope.launch { viewModel.load() }
    }
}

// The state's text fields under the names this screen reads.
private val DiagnosticsUiState.versionName get() = version
private val DiagnosticsUiState.updateChannel get() = channel
private val DiagnosticsUiState.updateProviderHost get() = provider
