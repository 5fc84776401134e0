/*
 * Lets the user choose and configure the receipt printer, an optional separate kitchen printer,
 * and which shop details appear on receipts, then hands the choices to SettingsViewModel.
 * onViewCreated looks up every view, wires the listeners, and collects viewModel.settings. The
 * first emission fills the whole form, while every emission re-reads only the TSPL gap-mode
 * switch. User actions change only the views and the local selectedConnectionType until
 * saveSettings runs, which happens on the Save button, on toolbar navigation and on back press.
 * Bluetooth pickers go through requestBluetoothPermissionThen, which parks the action in
 * pendingBluetoothAction until permissionLauncher reports the result.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.device.FeatureDetector
import app.printer.PrinterDeviceOption
import app.settings.ui.KeyboardPaddingLayoutListener
import app.settings.ui.SettingsViewModel
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt injects deviceCapabilityManager when the fragment attaches. viewModels() scopes the
 * SettingsViewModel to this fragment, so its state outlives a recreated view but not the fragment
 * itself.
 */
@AndroidEntryPoint
class PrinterSetupFragment : HiltFragment(R.layout.fragment_printer_setup) {

    /**
     * Read once per view in onViewCreated to decide which printer buttons are shown.
     */
    @Inject lateinit var deviceCapabilityManager: FeatureDetector

    /** Set once the form has been filled from the first state emission. */
    private var isViewReady = false

    /** Prevents the state collector from overwriting the gap-mode switch while the
     *  user is mid-edit (changed the value but hasn't saved yet). */
    private var suppressSwitchSync = false

    /** True while a switch is being set from code, so its listener ignores the change. */
    private var updatingSwitch = false

    /**
     * Holds the Bluetooth work to run after a permission request. requestBluetoothPermissionThen
     * sets it, and permissionLauncher clears it once a result arrives, whether or not the
     * permissions were granted.
     */
    private var pendingBluetoothAction: (() -> Unit)? = null

    /**
     * Kept so onDestroyView can detach the keyboard listener from the view tree observer it was
     * added to.
     */
    private var globalLayoutListener: KeyboardPaddingLayoutListener? = null

    val viewModel: SettingsViewModel by viewModels()

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED; registering inside a click handler would throw.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val action = pendingBluetoothAction ?: return@registerForActivityResult
        // Cleared before running, so each stored action runs at most once per request.
        pendingBluetoothAction = null
        // The action runs only when every requested permission was granted. On a partial or full
        // denial it is dropped and the picker is not opened.
        if (permissions.values.all { it }) action()
    }

    /**
     * Resets the view flags so that, when the fragment's view is created again (for example when
     * returning from the back stack), the first settings emission refills the form and the gap
     * switch syncs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
        suppressSwitchSync = false
        updatingSwitch = false
        // The listener holds references into this view tree, so it is removed here rather than
        // left attached after the view is gone.
        globalLayoutListener?.let {
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
    }

    /**
     * Views are kept in local vals captured by the listener lambdas, not in fields, so they live
     * exactly as long as this view. selectedConnectionType is also a local var, and every lambda
     * reads its current value at the moment it runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This listener only navigates up. A later setNavigationOnClickListener call replaces it,
        // so the saving version is the one in effect once setup finishes.
        view.findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        // Paper width spinner
        val spinnerPaperWidth     = view.findViewById<Spinner>(R.id.spinner_paper_width)
        val textSelectedPrinter   = view.findViewById<TextView>(R.id.text_selected_printer)

        // Connection type of the currently selected printer
        var selectedConnectionType = "NONE"

        // Printer selection
        val buttonBluetoothPrinter = view.findViewById<MaterialButton>(R.id.button_select_bluetooth_printer)
        val buttonUsbPrinter       = view.findViewById<MaterialButton>(R.id.button_select_usb_printer)
        val buttonBuiltInPrinter   = view.findViewById<MaterialButton>(R.id.button_select_built_in_printer)

        // Test Print button
        val buttonTestPrint      = view.findViewById<MaterialButton>(R.id.button_test_print)

        // No Printer button
        val buttonNoPrinter        = view.findViewById<MaterialButton>(R.id.button_no_printer)

        val switchPrinterActiveShift = view.findViewById<SwitchCompat>(R.id.switch_printer_active_shift)
        // TSPL gap / black mark mode switch — a user toggle keeps state emissions from overwriting it
        val switchProductLabelTsplGap = view.findViewById<SwitchCompat>(R.id.switch_product_label_tspl_gap)
        val switchAutoPrintReceipt = view.findViewById<SwitchCompat>(R.id.switch_auto_print_receipt)
        // Any change the user makes marks a local edit. That stops syncSwitchFromPreference from
        // overwriting the switch on later emissions until onDestroyView clears the flag. Changes
        // made from code are ignored because updatingSwitch is set around them.
        switchProductLabelTsplGap.setOnCheckedChangeListener { _, _ ->
            if (updatingSwitch) return@setOnCheckedChangeListener
            suppressSwitchSync = true
        }
        val switchUseSeparateKitchenPrinter = view.findViewById<SwitchCompat>(R.id.switch_use_separate_kitchen_printer)
        val textKitchenPrinterHelp = view.findViewById<TextView>(R.id.text_kitchen_printer_help)
        val containerKitchenPrinterDetails = view.findViewById<View>(R.id.container_kitchen_printer_details)
        val kitchenPrinterConnectionGroup = view.findViewById<RadioGroup>(R.id.kitchen_printer_connection_group)
        val spinnerKitchenPaperWidth = view.findViewById<Spinner>(R.id.spinner_kitchen_paper_width)
        val textSelectedKitchenPrinter = view.findViewById<TextView>(R.id.text_selected_kitchen_printer)
        val containerKitchenHardwarePrinterButtons = view.findViewById<View>(R.id.container_kitchen_hardware_buttons)
        val buttonSelectKitchenBluetoothPrinter = view.findViewById<MaterialButton>(R.id.button_select_kitchen_bluetooth)
        val buttonSelectKitchenUsbPrinter = view.findViewById<MaterialButton>(R.id.button_select_kitchen_usb)
        val containerKitchenNetworkPrinterInputs = view.findViewById<View>(R.id.container_kitchen_network_inputs)
        val inputKitchenNetworkName = view.findViewById<EditText>(R.id.input_kitchen_network_ip)
        val inputKitchenNetworkAddress = view.findViewById<EditText>(R.id.input_kitchen_network_port)
        val buttonTestKitchenPrint = view.findViewById<MaterialButton>(R.id.button_test_kitchen_print)

        val switchPrintLogo = view.findViewById<SwitchCompat>(R.id.switch_print_logo)
        val switchPrintShopNameWithLogo = view.findViewById<SwitchCompat>(R.id.switch_print_shop_name_with_logo)
        val textPrintShopNameWithLogoHelp = view.findViewById<TextView>(R.id.tv_print_shop_name_with_logo_help)
        // The shop-name option and its help text follow the logo switch. This listener fires only
        // when the value changes, which is why the first fill also sets isEnabled directly.
        switchPrintLogo.setOnCheckedChangeListener { _, isChecked ->
            switchPrintShopNameWithLogo.isEnabled = isChecked
            textPrintShopNameWithLogoHelp.isEnabled = isChecked
        }

        val switchPrintTagline = view.findViewById<SwitchCompat>(R.id.switch_print_tagline)
        val switchPrintAddress = view.findViewById<SwitchCompat>(R.id.switch_print_address)
        val switchPrintPhone = view.findViewById<SwitchCompat>(R.id.switch_print_phone)
        val switchPrintEmail = view.findViewById<SwitchCompat>(R.id.switch_print_email)
        val switchPrintTaxId = view.findViewById<SwitchCompat>(R.id.switch_print_tax_id)
        val switchPrintPaymentMode = view.findViewById<SwitchCompat>(R.id.switch_print_payment_mode)
        val switchPrintTotalItems = view.findViewById<SwitchCompat>(R.id.switch_print_total_items)
        val switchPrintCustomerName = view.findViewById<SwitchCompat>(R.id.switch_print_customer_name)
        val switchPrintPaymentQr = view.findViewById<SwitchCompat>(R.id.switch_print_payment_qr)

        val scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view_printer_setup)
        val switchFooter = view.findViewById<SwitchCompat>(R.id.switch_receipt_footer_enabled)
        val containerFooter = view.findViewById<View>(R.id.container_receipt_footer)
        val inputFooter = view.findViewById<EditText>(R.id.input_receipt_footer)
        // Converts 96 dp to pixels for the keyboard listener. At a density of 2.0 this gives 192
        // px, truncated by toInt.
        val extraPadding = resources.displayMetrics.density.times(96 /* dp */).toInt()

        // Sets the initial visibility from the layout's switch state. The first settings
        // emission then overrides it with the saved footer.
        containerFooter.visibility = if (switchFooter.isChecked) View.VISIBLE else View.GONE
        switchFooter.setOnCheckedChangeListener { _, isChecked ->
            containerFooter.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Keep the footer input in view while it is being edited
        inputFooter.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Posted so the scroll runs after pending layout, when containerFooter.top has its
                // laid-out value.
                scrollView.post { scrollView.smoothScrollTo(0, containerFooter.top) }
            }
        }
        // Tapping an input that already has focus fires no focus change, so the click listener
        // repeats the scroll for that case.
        inputFooter.setOnClickListener {
            scrollView.post { scrollView.smoothScrollTo(0, containerFooter.top) }
        }
        // Returning true consumes every editor action, so the keyboard's action key skips its
        // default handling, such as moving focus.
        inputFooter.setOnEditorActionListener { _, _, _ ->
            true
        }

        // Built from the root view, the scroll view, the footer input and container, and the extra
        // padding. It is added to the root view's tree observer and stored so onDestroyView can
        // remove it.
        val keyboardListener = KeyboardPaddingLayoutListener(this, view, scrollView, inputFooter, extraPadding, containerFooter)
        view.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
        globalLayoutListener = keyboardListener

        // Save button
        val buttonSave = view.findViewById<MaterialButton>(R.id.button_save)

        // Device capabilities
        val capabilities = deviceCapabilityManager.detectFeatures()

        // Show only the connection types this device supports
        buttonBluetoothPrinter.isVisible = capabilities.hasBluetooth
        // Buttons are hidden rather than disabled, so a device without Bluetooth or USB host
        // support shows no button for that connection type. The built-in button is decided
        // separately further down.
        buttonUsbPrinter.isVisible       = capabilities.hasUsbHost

        // Paper width, selected-printer label, and Test Print are always shown
        spinnerPaperWidth.isVisible    = true
        textSelectedPrinter.isVisible  = true
        buttonTestPrint.isVisible      = true

        // Paper width choices
        val paperWidthLabels = listOf(
            getString(R.string.paper_width_58),
            getString(R.string.paper_width_80)
        )
        // Index-aligned with paperWidthLabels: position 0 is 58 and position 1 is 80. Every read
        // or write of either spinner position goes through this list.
        val paperWidthValues = listOf(58, 80)

        // Populate the paper-width spinners with the labels
        ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_selected,
            paperWidthLabels
        ).apply { setDropDownViewResource(R.layout.item_spinner_dropdown) }
            .also { spinnerPaperWidth.adapter = it }

        // The kitchen spinner gets its own adapter over the same labels, so its positions map
        // through paperWidthValues the same way as the main spinner.
        ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_selected,
            paperWidthLabels
        ).apply { setDropDownViewResource(R.layout.item_spinner_dropdown) }
            .also { spinnerKitchenPaperWidth.adapter = it }

        // Only the details container follows the switch; the help text is shown in both states.
        switchUseSeparateKitchenPrinter.setOnCheckedChangeListener { _, isChecked ->
            containerKitchenPrinterDetails.isVisible = isChecked
            textKitchenPrinterHelp.isVisible = true
        }
        // This also fires when check or clearCheck is called from code. The first fill therefore
        // passes through here too, before the network inputs hold their saved text.
        kitchenPrinterConnectionGroup.setOnCheckedChangeListener { _, checkedId ->
            updateKitchenPrinterUi(
                networkInputs = containerKitchenNetworkPrinterInputs,
                selectedPrinterLabel = textSelectedKitchenPrinter,
                buttonSelectBluetoothPrinter = buttonSelectKitchenBluetoothPrinter,
                buttonSelectUsbPrinter = buttonSelectKitchenUsbPrinter,
                hardwareButtonsContainer = containerKitchenHardwarePrinterButtons,
                inputName = inputKitchenNetworkName,
                inputAddress = inputKitchenNetworkAddress,
                checkedId = checkedId,
            )
        }

        // The kitchen pickers set only the label and the paper width. The kitchen connection type
        // comes from the radio group, not from the chosen option.
        buttonSelectKitchenBluetoothPrinter.setOnClickListener {
            requestBluetoothPermissionThen {
                showPrinterPicker(viewModel.findBluetoothPrinters()) { option ->
                    textSelectedKitchenPrinter.text =
                        buildSelectedPrinterLabel(option.displayName, option.connectionType)
                    selectPaperWidthForName(option.displayName, spinnerKitchenPaperWidth, paperWidthValues)
                }
            }
        }

        // USB listing does not go through a runtime permission request here, so the picker opens
        // directly.
        buttonSelectKitchenUsbPrinter.setOnClickListener {
            showPrinterPicker(viewModel.findUsbPrinters()) { option ->
                textSelectedKitchenPrinter.text =
                    buildSelectedPrinterLabel(option.displayName, option.connectionType)
                selectPaperWidthForName(option.displayName, spinnerKitchenPaperWidth, paperWidthValues)
            }
        }

        // Reads the current, unsaved form values, so a kitchen test print can be tried before
        // saving.
        buttonTestKitchenPrint.setOnClickListener {
            // Maps the radio selection to the same strings saveSettings stores. With nothing
            // checked, checkedRadioButtonId is -1 and the type becomes NONE.
            val kitchenConnectionType = when (kitchenPrinterConnectionGroup.checkedRadioButtonId) {
                R.id.radio_kitchen_printer_bluetooth -> "BLUETOOTH"
                R.id.radio_kitchen_printer_usb -> "USB"
                R.id.radio_kitchen_printer_network -> "NETWORK"
                else -> "NONE"
            }
            viewModel.testKitchenPrint(
                kitchenConnectionType,
                paperWidthValues[spinnerKitchenPaperWidth.selectedItemPosition],
                "",
                inputKitchenNetworkName.text.toString().trim(),
                inputKitchenNetworkAddress.text.toString().trim().toIntOrNull() ?: 9100
            )
        }

        // Observe ViewModel state and populate fields
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops when the view is
            // destroyed and starts over for a new view.
            viewModel.settings.collect { state ->
                // Gap mode is re-read on every emission unless the user has a local edit
                syncSwitchFromPreference(switchProductLabelTsplGap, "product_label_tspl_gap_mode")

                // The rest of the form is filled once, so later emissions don't wipe
                // changes the user hasn't saved yet.
                if (isViewReady) return@collect
                // Set at the start of the one-time fill, so every later emission returns at the
                // check above.
                isViewReady = true

                // The stored connection type; NONE shows the no-printer label.
                val connectionType = state.printerConnectionType
                selectedConnectionType = connectionType
                textSelectedPrinter.text =
                    buildSelectedPrinterLabel(state.printerDisplayName.orEmpty(), connectionType)

                // Restore paper width spinner position
                val paperPos = paperWidthValues.indexOf(state.printerPaperWidthMm)
                // indexOf gives -1 for a width not in the list, such as 76, and the spinner then
                // keeps its current position.
                if (paperPos >= 0 && spinnerPaperWidth.selectedItemPosition != paperPos) {
                    spinnerPaperWidth.setSelection(paperPos)
                }

                switchPrinterActiveShift.isChecked = state.printerActiveShiftEnabled
                switchAutoPrintReceipt.isChecked = state.autoPrintReceiptEnabled

                switchPrintLogo.isChecked = state.printLogoEnabled
                switchPrintShopNameWithLogo.isChecked = state.printShopNameWithLogo
                // Set directly because the logo switch's listener fires only on an actual change.
                // An unchanged saved value would otherwise leave these enabled states unset.
                switchPrintShopNameWithLogo.isEnabled = state.printLogoEnabled
                textPrintShopNameWithLogoHelp.isEnabled = state.printLogoEnabled

                switchPrintTagline.isChecked = state.printTaglineEnabled
                switchPrintAddress.isChecked = state.printAddressEnabled
                switchPrintPhone.isChecked = state.printPhoneEnabled
                switchPrintEmail.isChecked = state.printEmailEnabled
                switchPrintTaxId.isChecked = state.printTaxIdEnabled
                switchPrintPaymentMode.isChecked = state.printPaymentModeEnabled
                switchPrintTotalItems.isChecked = state.printTotalItemsEnabled
                switchPrintCustomerName.isChecked = state.printCustomerNameEnabled
                switchPrintPaymentQr.isChecked = state.printPaymentQrEnabled

                switchUseSeparateKitchenPrinter.isChecked = state.useSeparateKitchenPrinter
                // As with the logo switch, the container is set directly in case the switch value
                // did not change.
                containerKitchenPrinterDetails.isVisible = state.useSeparateKitchenPrinter
                textKitchenPrinterHelp.isVisible = true
                // Unknown or NONE types map to null, which clears the group so no kitchen
                // connection is preselected.
                val kitchenRadioId = when (state.kitchenPrinterConnectionType) {
                    "BLUETOOTH" -> R.id.radio_kitchen_printer_bluetooth
                    "USB" -> R.id.radio_kitchen_printer_usb
                    "NETWORK" -> R.id.radio_kitchen_printer_network
                    else -> null
                }
                if (kitchenRadioId != null) {
                    // Both check and clearCheck trigger the group listener, which runs
                    // updateKitchenPrinterUi while the inputs are still empty. The explicit call
                    // below repeats it once the saved name and address are in place.
                    kitchenPrinterConnectionGroup.check(kitchenRadioId)
                } else {
                    kitchenPrinterConnectionGroup.clearCheck()
                }
                // An unknown saved width gives -1 from indexOf, and coerceAtLeast turns that into
                // position 0. Unlike the main spinner, the kitchen spinner therefore falls back to
                // 58.
                spinnerKitchenPaperWidth.setSelection(
                    paperWidthValues.indexOf(state.kitchenPaperWidthMm).coerceAtLeast(0)
                )
                inputKitchenNetworkName.setText(state.kitchenNetworkIp.orEmpty())
                inputKitchenNetworkAddress.setText(state.kitchenNetworkPort.toString())
                // Called again after setText so the network label is built from the restored name
                // and address.
                updateKitchenPrinterUi(
                    checkedId = kitchenPrinterConnectionGroup.checkedRadioButtonId,
                    networkInputs = containerKitchenNetworkPrinterInputs,
                    selectedPrinterLabel = textSelectedKitchenPrinter,
                    buttonSelectBluetoothPrinter = buttonSelectKitchenBluetoothPrinter,
                    buttonSelectUsbPrinter = buttonSelectKitchenUsbPrinter,
                    hardwareButtonsContainer = containerKitchenHardwarePrinterButtons,
                    inputName = inputKitchenNetworkName,
                    inputAddress = inputKitchenNetworkAddress,
                )

                val footerText = state.receiptFooter
                // Null, empty or the __DISABLED__ sentinel all count as no footer, leaving the
                // switch off and the input empty. Any other text turns the switch on and is shown
                // for editing.
                val hasFooter = !footerText.isNullOrEmpty() && footerText != "__DISABLED__"
                switchFooter.isChecked = hasFooter
                inputFooter.setText(if (hasFooter) footerText else "")
                containerFooter.visibility = if (hasFooter) View.VISIBLE else View.GONE
            }
        }

        // Test print outcomes and printer errors from the view model, each as a toast.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.printerErrors.collect { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }

        // Built-in printer option, offered only when the device has one
        val builtInPrinterOption = if (viewModel.printerManager.builtInPrinter.isAvailable()) {
            // The built-in choice is built here rather than listed by the view model. Its
            // connection type is read back through option.connectionType when the button is
            // pressed.
            PrinterDeviceOption("BUILT_IN", "Built-in printer", "This device's own receipt printer")
        } else {
            null
        }
        // Visibility follows the availability check, so this button is hidden on devices without a
        // built-in printer.
        buttonBuiltInPrinter.isVisible = builtInPrinterOption != null

        // Choosing no printer also switches off active-shift and automatic printing. Nothing is
        // stored until saveSettings runs.
        buttonNoPrinter.setOnClickListener {
            selectedConnectionType = "NONE"
            textSelectedPrinter.text = buildSelectedPrinterLabel("", "NONE")
            switchPrinterActiveShift.isChecked = false
            switchAutoPrintReceipt.isChecked = false
        }

        // Built-in printer path: select it as the connection; it is persisted on Save.
        buttonBuiltInPrinter.setOnClickListener {
            // Returns early when no option exists, even though the button is hidden in that case.
            val option = builtInPrinterOption ?: return@setOnClickListener
            selectedConnectionType = option.connectionType
            textSelectedPrinter.text = buildSelectedPrinterLabel(option.displayName, option.connectionType)
        }

        // Auto-Detect button (optional in the layout): lists Bluetooth and USB printers together
        val buttonAutoDetectPrinter = view.findViewById<MaterialButton>(R.id.button_auto_detect_printer)
        // The ?. call covers layouts without this button, where findViewById returns null.
        buttonAutoDetectPrinter?.setOnClickListener {
            // The whole combined search waits for the Bluetooth permission, including the USB
            // part.
            requestBluetoothPermissionThen {
                // Bluetooth results come first in the list, then USB. The chosen option sets the
                // connection type and the label, and it sets the paper width when its name has a
                // size marker.
                showPrinterPicker(viewModel.findBluetoothPrinters() + viewModel.findUsbPrinters()) { option ->
                    selectedConnectionType = option.connectionType
                    textSelectedPrinter.text = buildSelectedPrinterLabel(option.displayName, option.connectionType)
                    selectPaperWidthForName(option.displayName, spinnerPaperWidth, paperWidthValues)
                }
            }
        }

        // Bluetooth printer selection
        buttonBluetoothPrinter.setOnClickListener {
            requestBluetoothPermissionThen {
                showPrinterPicker(viewModel.findBluetoothPrinters()) { option ->
                    selectedConnectionType = option.connectionType
                    textSelectedPrinter.text = buildSelectedPrinterLabel(option.displayName, option.connectionType)
                    selectPaperWidthForName(option.displayName, spinnerPaperWidth, paperWidthValues)
                }
            }
        }

        // USB printer selection
        buttonUsbPrinter.setOnClickListener {
            // Unlike the Bluetooth path, USB selection opens the picker without a permission
            // prompt.
            showPrinterPicker(viewModel.findUsbPrinters()) { option ->
                selectedConnectionType = option.connectionType
                textSelectedPrinter.text = buildSelectedPrinterLabel(option.displayName, option.connectionType)
                selectPaperWidthForName(option.displayName, spinnerPaperWidth, paperWidthValues)
            }
        }

        buttonTestPrint.setOnClickListener {
            // Passes only the current unsaved connection type; the paper width and the receipt
            // switches are not sent.
            viewModel.testPrint(selectedConnectionType)
        }

        // Save — persist all printer and receipt settings
        buttonSave.setOnClickListener {
            // The views are passed in because they are locals of onViewCreated.
            // selectedConnectionType is read at click time, so the latest selection is the one
            // saved.
            saveSettings(
                switchProductLabelTsplGap, switchFooter, inputFooter, selectedConnectionType,
                paperWidthValues, spinnerPaperWidth, switchPrinterActiveShift, switchAutoPrintReceipt,
                switchPrintLogo, switchPrintShopNameWithLogo, switchPrintTagline, switchPrintAddress,
                switchPrintPhone, switchPrintEmail, switchPrintTaxId, switchPrintPaymentMode,
                switchPrintTotalItems, switchPrintCustomerName, switchPrintPaymentQr,
                switchUseSeparateKitchenPrinter, kitchenPrinterConnectionGroup, spinnerKitchenPaperWidth,
                inputKitchenNetworkName, inputKitchenNetworkAddress
            )
        }

        // Toolbar navigation saves the settings before leaving
        view.findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Saves before navigating up, so leaving through the toolbar keeps the edits the same
            // way the Save button does.
            saveSettings(
                switchProductLabelTsplGap, switchFooter, inputFooter, selectedConnectionType,
                paperWidthValues, spinnerPaperWidth, switchPrinterActiveShift, switchAutoPrintReceipt,
                switchPrintLogo, switchPrintShopNameWithLogo, switchPrintTagline, switchPrintAddress,
                switchPrintPhone, switchPrintEmail, switchPrintTaxId, switchPrintPaymentMode,
                switchPrintTotalItems, switchPrintCustomerName, switchPrintPaymentQr,
                switchUseSeparateKitchenPrinter, kitchenPrinterConnectionGroup, spinnerKitchenPaperWidth,
                inputKitchenNetworkName, inputKitchenNetworkAddress
            )
            findNavController().navigateUp()
        }

        // Back press saves the settings before leaving
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Enabled from creation and tied to viewLifecycleOwner, so it is removed along
                // with the view. While this screen is shown it takes every back press, saves, and
                // then navigates up.
                override fun handleOnBackPressed() {
                    saveSettings(
                        switchProductLabelTsplGap, switchFooter, inputFooter, selectedConnectionType,
                        paperWidthValues, spinnerPaperWidth, switchPrinterActiveShift, switchAutoPrintReceipt,
                        switchPrintLogo, switchPrintShopNameWithLogo, switchPrintTagline, switchPrintAddress,
                        switchPrintPhone, switchPrintEmail, switchPrintTaxId, switchPrintPaymentMode,
                        switchPrintTotalItems, switchPrintCustomerName, switchPrintPaymentQr,
                        switchUseSeparateKitchenPrinter, kitchenPrinterConnectionGroup, spinnerKitchenPaperWidth,
                        inputKitchenNetworkName, inputKitchenNetworkAddress
                    )
                    findNavController().navigateUp()
                }
            }
        )
    }

    /**
     * Shows the controls for the checked kitchen connection: the hardware container with only the
     * matching picker button for Bluetooth or USB, and the address inputs for network. For -1,
     * when no radio is checked, all of them are hidden.
     */
    fun updateKitchenPrinterUi(
        checkedId: Int,
        networkInputs: View,
        selectedPrinterLabel: TextView,
        buttonSelectBluetoothPrinter: MaterialButton,
        buttonSelectUsbPrinter: MaterialButton,
        hardwareButtonsContainer: View,
        inputName: EditText,
        inputAddress: EditText,
    ) {
        val isNetwork = checkedId == R.id.radio_kitchen_printer_network
        val isBluetooth = checkedId == R.id.radio_kitchen_printer_bluetooth
        val isUsb = checkedId == R.id.radio_kitchen_printer_usb

        hardwareButtonsContainer.isVisible = isBluetooth || isUsb
        buttonSelectBluetoothPrinter.isVisible = isBluetooth
        buttonSelectUsbPrinter.isVisible = isUsb
        networkInputs.isVisible = isNetwork

        // The label is rebuilt only for network; for Bluetooth and USB it keeps whatever the
        // picker or earlier code set. With name Bar and address 9100 it reads Network: Bar:9100. A
        // blank name shows the no-kitchen-printer text even when the address is filled.
        if (isNetwork) {
            val networkName = inputName.text.toString()
            val address = inputAddress.text.toString()
            selectedPrinterLabel.text = if (networkName.isNotBlank()) {
                "Network: $networkName:$address"
            } else {
                getString(R.string.no_kitchen_printer_selected)
            }
        }
    }

    /**
     * Selects the paper width that matches a detected printer name.
     * Names with 80mm/3-inch markers select 80mm, names with 58mm/2-inch markers
     * select 58mm; other names leave the spinner unchanged.
     */
    fun selectPaperWidthForName(
        productName: String,
        spinner: Spinner,
        paperWidthValues: List<Int>,
    ) {
        // Locale.ROOT keeps the uppercasing independent of the device language, so the markers
        // match the same way everywhere.
        val upper = productName.uppercase(Locale.ROOT)
        // A single marker is enough, and every check is a plain substring test. TM-T20 matches
        // through TM- and becomes 80, while POS58 Printer matches only POS58 and 58.
        val is80mm = "80" in upper || "3INCH" in upper || "3-INCH" in upper ||
            ("XP-" in upper && "58" !in upper) || "TM-" in upper || "POS80" in upper ||
            "RP3" in upper || "80MM" in upper
        val is58mm = "58" in upper || "2INCH" in upper || "2-INCH" in upper ||
            "POS58" in upper || "58MM" in upper

        // 80 is tested first, so a name carrying markers for both widths selects 80. A name with
        // no marker returns without touching the spinner.
        val targetWidth = when {
            is80mm -> 80
            is58mm -> 58
            else -> return
        }
        val pos = paperWidthValues.indexOf(targetWidth)
        // Skips widths missing from the list and leaves the spinner alone when it is already at
        // the target position.
        if (pos >= 0 && spinner.selectedItemPosition != pos) spinner.setSelection(pos)
    }

    /**
     * Formats the printer summary. NONE gives the no-printer text, a blank name becomes Selected
     * Printer, and known connection strings are replaced by their string resources. Any other
     * string, such as NETWORK, is shown as it is. A blank name with USB gives the formatted text
     * with Selected Printer and the USB label.
     */
    private fun buildSelectedPrinterLabel(savedPrinterName: String, connectionString: String): String {
        if (connectionString == "NONE") {
            return getString(R.string.no_printer_selected)
        }
        val nameForDisplay = if (savedPrinterName.isBlank()) {
            "Selected Printer"
        } else {
            savedPrinterName
        }
        val connectionLabel = when (connectionString) {
            "BUILT_IN" -> getString(R.string.printer_built_in)
            "BLUETOOTH" -> getString(R.string.printer_bluetooth)
            "USB" -> getString(R.string.printer_usb)
            else -> connectionString
        }
        return getString(R.string.printer_selected_with_connection, nameForDisplay, connectionLabel)
    }

    /**
     * Runs the action at once when the view model reports the permissions as held; otherwise it
     * stores the action for permissionLauncher. A second call before the result arrives replaces
     * the stored action.
     */
    fun requestBluetoothPermissionThen(action: () -> Unit) {
        if (viewModel.printerManager.hasBluetoothPermission()) { action(); return }
        pendingBluetoothAction = action
        // From API 31 (S), Bluetooth uses the runtime CONNECT and SCAN permissions. Earlier
        // releases request the older BLUETOOTH permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))
        } else {
            permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH))
        }
    }

    /**
     * Writes the gap mode straight to the app_prefs SharedPreferences, then passes a copy of the
     * current state with every form value to updateSettings. Spinner positions are turned
     * back into widths through paperWidthValues. The kitchen radio maps to the same strings used
     * for the kitchen test print.
     */
    fun saveSettings(
        switchProductLabelTsplGap: SwitchCompat,
        switchFooter: SwitchCompat,
        inputFooter: EditText,
        connectionType: String,
        paperWidthValues: List<Int>,
        spinnerPaperWidth: Spinner,
        switchPrinterActiveShift: SwitchCompat,
        switchAutoPrintReceipt: SwitchCompat,
        switchPrintLogo: SwitchCompat,
        switchPrintShopNameWithLogo: SwitchCompat,
        switchPrintTagline: SwitchCompat,
        switchPrintAddress: SwitchCompat,
        switchPrintPhone: SwitchCompat,
        switchPrintEmail: SwitchCompat,
        switchPrintTaxId: SwitchCompat,
        switchPrintPaymentMode: SwitchCompat,
        switchPrintTotalItems: SwitchCompat,
        switchPrintCustomerName: SwitchCompat,
        switchPrintPaymentQr: SwitchCompat,
        switchUseSeparateKitchenPrinter: SwitchCompat,
        kitchenPrinterConnectionGroup: RadioGroup,
        spinnerKitchenPaperWidth: Spinner,
        inputKitchenNetworkName: EditText,
        inputKitchenNetworkAddress: EditText
    ) {
        // Persist the TSPL gap / black mark mode to the dedicated gap-mode SharedPref.
        viewModel.sessionPreferences.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("product_label_tspl_gap_mode", switchProductLabelTsplGap.isChecked)
            .apply()
        // A disabled footer is stored as a sentinel value
        val footerValue = if (switchFooter.isChecked) inputFooter.text.toString() else "__DISABLED__"
        // A disabled footer saves __DISABLED__. An enabled footer with empty text saves an empty
        // string, which the loader also reads as off. The lambda receives the current state and
        // returns a copy, so fields not listed here keep their values.
        viewModel.updateSettings { state ->
            state.copy(
                printerConnectionType = connectionType,
                printerPaperWidthMm = paperWidthValues[spinnerPaperWidth.selectedItemPosition],
                printerActiveShiftEnabled = switchPrinterActiveShift.isChecked,
                autoPrintReceiptEnabled = switchAutoPrintReceipt.isChecked,
                printLogoEnabled = switchPrintLogo.isChecked,
                printShopNameWithLogo = switchPrintShopNameWithLogo.isChecked,
                printTaglineEnabled = switchPrintTagline.isChecked,
                printAddressEnabled = switchPrintAddress.isChecked,
                printPhoneEnabled = switchPrintPhone.isChecked,
                printEmailEnabled = switchPrintEmail.isChecked,
                printTaxIdEnabled = switchPrintTaxId.isChecked,
                printPaymentModeEnabled = switchPrintPaymentMode.isChecked,
                printTotalItemsEnabled = switchPrintTotalItems.isChecked,
                printCustomerNameEnabled = switchPrintCustomerName.isChecked,
                printPaymentQrEnabled = switchPrintPaymentQr.isChecked,
                useSeparateKitchenPrinter = switchUseSeparateKitchenPrinter.isChecked,
                kitchenPrinterConnectionType = when (kitchenPrinterConnectionGroup.checkedRadioButtonId) {
                    R.id.radio_kitchen_printer_bluetooth -> "BLUETOOTH"
                    R.id.radio_kitchen_printer_usb -> "USB"
                    R.id.radio_kitchen_printer_network -> "NETWORK"
                    else -> "NONE"
                },
                kitchenPaperWidthMm = paperWidthValues[spinnerKitchenPaperWidth.selectedItemPosition],
                kitchenPrinterDisplayName = inputKitchenNetworkName.text.toString(),
                kitchenNetworkIp = inputKitchenNetworkName.text.toString().trim(),
                kitchenNetworkPort = inputKitchenNetworkAddress.text.toString().trim().toIntOrNull() ?: 9100,
                receiptFooter = footerValue,
            )
        }
    }

    /**
     * Each row shows the name and description on two lines. The tapped index maps straight back
     * into options because items is built from that list in the same order.
     */
    fun showPrinterPicker(options: List<PrinterDeviceOption>, onSelect: (PrinterDeviceOption) -> Unit) {
        val items = options.map { it.displayName + "\n" + it.description }.toTypedArray()
        AlertDialogBuilder(requireContext()).setItems(items) { _, which -> onSelect(options[which]) }.show()
    }

    /**
     * Reads the stored flag into the switch unless the user has an unsaved toggle. updatingSwitch
     * is raised around the assignment so the switch's own listener does not mistake this for a
     * user edit.
     */
    private fun syncSwitchFromPreference(switch: SwitchCompat, key: String) {
        if (!suppressSwitchSync) {
            updatingSwitch = true
            switch.isChecked = viewModel.sessionPreferences.isTsplGapMode(key)
            updatingSwitch = false
        }
    }
}
