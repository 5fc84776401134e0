/*
 * Runs a product create-or-edit form: onViewCreated finds the field views and hands them to
 * listener and collector helpers for dropdowns, barcode entry, scanning, photos, categories and
 * saving, and loads the product through the view model when a product id argument is present. A
 * FormSnapshot baseline is compared against the current fields by diffChangedFields. That
 * comparison decides whether leaving needs a discard prompt and which fields saveDraft writes into
 * ProductDraftPreferences as JSON on every pause. Photo launchers are registered at construction,
 * and pending photo state survives recreation through onSaveInstanceState and onViewCreated.
 * Barcode and text recognition run ML Kit over four rotations of a downsampled bitmap.
 */
package com.oblelin.datafleepos.ui.products

import analytics.AnalyticsLogger as AnalyticsTracker
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.pos.ui.FragmentAction as CameraLaunchAction
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import common.BackgroundTask
import common.CameraCleanupAction
import app.auth.InputTextWatcher as FormTextWatcher
import app.auth.HiltFragmentBase
import app.auth.FormClickListener as SaveProductClickListener
import app.auth.DispatchingClickListener as SimpleClickListener
import app.currency.CurrencyFormatter as CurrencyUtils
import dagger.hilt.android.AndroidEntryPoint
import app.device.FeatureDetector
import app.dispatch2.WalkthroughTask as DelayedRunnable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.dashboard.DashboardBackPressCallback as BackPressCallback
import app.spotlight.SpotlightTourView as CoachMarkOverlay
import org.json.JSONArray
import org.json.JSONObject
import app.storage.OnboardingTourPrefs as OnboardingPreferences
import app.storage.SetupStatus as OnboardingStep
import app.storage.ProductDraft
import preferences.ProductDraftPreferences
import app.stock.ProductLookupFocusListener as BarcodeFocusListener
import app.stock.ProductAutofillAction as BarcodeLookupTask
import app.stock.BarcodeAutoFillWatcher as BarcodeTextWatcher
import app.stock.PhotoPurpose as CaptureMode
import app.stock.FilterableArrayAdapter as CategoryAdapter
import app.stock.CategoryCollectTask
import app.stock.CategoryItemClickListener
import app.stock.ProductEditResultListener as CelebrationResultListener
import app.stock.BarcodeCandidate as DetectedBarcode
import app.stock.ProductEditDialogListener as DiscardDialogClickListener
import app.stock.DropDownClickListener as DropdownClickListener
import app.stock.DropDownFocusListener as DropdownFocusListener
import app.stock.FormSnapshot
import app.stock.FragmentCollectorSuspend as FormStateCollectTask
import app.stock.ProductEditResultHandler as PhotoResultCallback
import app.stock.ProductEditClickListener
import app.stock.ProductViewModel as ProductEditViewModel
import app.stock.ActionClickListener2 as ScanBarcodeClickListener
import app.stock.MeasurementOption as UnitOption
import app.repository.CategoryRepository
import app.repository.ProductRepository
import app.scan.BarcodeScanner
import app.scan.ScanBuffer
import app.catalog.CatalogMemory
import app.remote.FirebaseReadinessChecker
import app.pos.ui.ReceiptFormatter
import imaging.ImageProcessor
import utils.ProductUtils
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

/**
 * Hilt injects the lateinit fields below when the fragment attaches, so they are ready for every
 * view callback from onViewCreated onward.
 */
@AndroidEntryPoint
class ProductEditFragment : HiltFragmentBase(4) {

    @Inject lateinit var featureDetector: FeatureDetector
    @Inject lateinit var productRepository: ProductRepository
    @Inject lateinit var categoryRepository: CategoryRepository
    @Inject lateinit var analyticsTracker: AnalyticsTracker
    @Inject lateinit var barcodeScanner: BarcodeScanner
    @Inject lateinit var onboardingPreferences: OnboardingPreferences
    @Inject lateinit var productDraftPreferences: ProductDraftPreferences
    @Inject lateinit var scanBuffer: ScanBuffer
    @Inject lateinit var imageOperation: ImageProcessor
    @Inject lateinit var catalogMemory: CatalogMemory
    @Inject lateinit var firebaseReadinessChecker: FirebaseReadinessChecker
    @Inject lateinit var receiptFormatter: ReceiptFormatter

    /**
     * Scoped to this fragment, so it survives view recreation; resolveShopId reads its settings
     * and uiState flows.
     */
    val viewModel: ProductEditViewModel by viewModels()
    /**
     * Null means create mode. It drives SKU generation, the default stock, how the baseline is
     * set, whether a scan may overwrite the name, and the draft key.
     */
    @JvmField
    var productId: String? = null

    // Image
    var isProcessingPhoto = false
    /**
     * This field and the next are written to the saved-state bundle, so a photo capture in flight
     * can finish after the fragment is recreated.
     */
    var pendingPhotoUri: Uri? = null
    var pendingPhotoFile: File? = null
    /**
     * Saved by enum name and restored with CaptureMode.valueOf, so renaming a CaptureMode constant
     * makes valueOf throw when an older bundle is restored.
     */
    var photoPurpose = CaptureMode.LABEL_DETAILS
    var capturePurpose: CaptureMode? = null
    /**
     * An empty string means no photo. It is stored as photoPath in snapshots, and
     * diffChangedFields reports a change to it as "photo".
     */
    var currentImagePath: String = ""

    // Form state
    var isInitializing = true
    /**
     * While true, saveDraft writes nothing and confirmDiscardOrExit exits without checking for
     * unsaved changes.
     */
    var isSaving = false
    /**
     * Set when the user leaves through confirmDiscardOrExit. After that, saveDraft and onPause
     * stop writing drafts. The flag is kept across recreation.
     */
    @JvmField
    var draftClosed = false
    var hasCheckedDraft = false
    /**
     * Copied into the draft as baseUpdatedAt. It stays 0 until something sets it or it is
     * restored.
     */
    var loadedUpdatedAt: Long = 0L
    /**
     * Snapshot of the form as it was before any user edits. While it is null, the form counts as
     * clean and saveDraft returns early.
     */
    @JvmField
    var formBaseline: FormSnapshot? = null

    // Resources
    var pendingJob: Job? = null
    /**
     * This dialog, discardDialog and coachMarkOverlay are dismissed and nulled in onDestroyView so
     * none outlives the view.
     */
    var activeDialog: AlertDialog? = null
    var discardDialog: AlertDialog? = null
    var coachMarkOverlay: CoachMarkOverlay? = null

    /**
     * The launchers are created as field initializers because registerForActivityResult must be
     * called before the fragment is created. Each callback receives this fragment and its own
     * index.
     */
    val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PhotoResultCallback(this, 0))

    val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PhotoResultCallback(this, 1))

    val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PhotoResultCallback(this, 2))

    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), PhotoResultCallback(this, 3))

    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PhotoResultCallback(this, 4))

    /**
     * Prefers the shop id from settings and falls back to the loaded product's shop id. For
     * example, settings "" with a product in shop "S1" gives "S1", and if neither is known the
     * result is "".
     */
    fun resolveShopId(): String {
        var shopId = viewModel.settingsState.value?.shopId.orEmpty()
        if (shopId.isBlank()) {
            shopId = viewModel.state.value.product?.shopId ?: ""
        }
        return shopId
    }

    /**
     * The order matters here: state is restored first, the listeners are attached, arguments
     * prefill blank fields, and only then is the baseline taken.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restore state
        if (savedInstanceState != null) {
            // currentImagePath is restored before the prefill step, so the check further down
            // skips downloading the prefill image over a photo the user already took.
            pendingPhotoUri = savedInstanceState.getParcelable("pending_photo_uri")
            pendingPhotoFile = savedInstanceState.getString("pending_photo_file")?.let { File(it) }
            savedInstanceState.getString("pending_photo_purpose")?.let { photoPurpose = CaptureMode.valueOf(it) }
            // A restored baseline lets edit mode leave isInitializing without waiting for the
            // product to reload.
            formBaseline = savedInstanceState.getParcelable("form_baseline")
            loadedUpdatedAt = savedInstanceState.getLong("loaded_product_updated_at", 0L)
            draftClosed = savedInstanceState.getBoolean("is_draft_cleared_or_closed", false)
            hasCheckedDraft = savedInstanceState.getBoolean("has_checked_draft", false)
            currentImagePath = savedInstanceState.getString("current_product_image_path", "")
            // The restored photo path is shown again straight away, because the new view starts
            // with an empty preview.
            if (currentImagePath.isNotBlank()) {
                view.findViewById<ImageView>(R.id.product_photo_preview)?.let { iv ->
                    ProductUtils.loadImage(iv, currentImagePath, false)
                }
            }
        }

        // Stays true while setup writes into the fields, so text watchers that fire meanwhile
        // cannot save a draft.
        isInitializing = true
        // Both argument spellings are accepted, and the first non-null value wins.
        productId = arguments?.getString("product_id") ?: arguments?.getString("productId")

        // Registered with viewLifecycleOwner, so the callback is removed automatically when the
        // view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 2))

        // Form views
        val etName: EditText = view.findViewById(R.id.input_product_name)
        val etVoiceNames: EditText = view.findViewById(R.id.input_product_voice_names)
        val etSku: EditText = view.findViewById(R.id.input_product_sku)
        val etBarcode: EditText = view.findViewById(R.id.input_product_barcode)
        val etPrice: EditText = view.findViewById(R.id.input_product_price)
        val etPurchasePrice: EditText = view.findViewById(R.id.input_product_purchase_price)

        // Currency prefix setup
        val priceLayout = view.findViewById<TextInputLayout>(R.id.layout_product_price)
        val purchasePriceLayout = view.findViewById<TextInputLayout>(R.id.layout_product_purchase_price)
        // The symbol plus a trailing space becomes the prefix of both price fields. A layout that
        // is missing is skipped by the safe calls.
        val currencySymbol = CurrencyUtils.currencySymbol("")
        priceLayout?.prefixText = "$currencySymbol "
        purchasePriceLayout?.prefixText = "$currencySymbol "

        val etStock: EditText = view.findViewById(R.id.input_product_stock)
        val etUnit: AutoCompleteTextView = view.findViewById(R.id.spinner_product_measurement_unit)
        val etStatus: AutoCompleteTextView = view.findViewById(R.id.spinner_status)
        val categorySpinner: AutoCompleteTextView = view.findViewById(R.id.spinner_category)
        val etBrand: EditText = view.findViewById(R.id.spinner_brand)
        val scanButton: Button = view.findViewById(R.id.button_scan_product_barcode)
        val btnPhoto: Button = view.findViewById(R.id.button_capture_product_front)
        val btnGallery: Button = view.findViewById(R.id.button_choose_gallery)
        val photoPreview: ImageView = view.findViewById(R.id.product_photo_preview)

        // Pre-filled values from arguments
        val nextScanCode = (arguments?.getString("prefill_barcode") ?: arguments?.getString("barcode") ?: arguments?.getString("prefill_barcode") ?: "").trim()
        val nextName = arguments?.getString("prefill_name")?.trim()
        val nextPrice = arguments?.getString("prefill_price")?.trim()
        val nextCategory = arguments?.getString("prefill_category")?.trim()
        val nextBrand = arguments?.getString("prefill_brand")?.trim()
        val nextUnit = arguments?.getString("prefill_unit")?.trim()
        val nextImageUrl = arguments?.getString("prefill_image_url")?.trim()

        // Setup spinners
        val unitOptions = listOf(
            UnitOption("UNIT", getString(R.string.measurement_unit_piece)),
            UnitOption("KG", getString(R.string.measurement_unit_kg))
        )
        etUnit.setAdapter(ArrayAdapter(requireContext(), R.layout.item_spinner_dropdown, unitOptions.map { it.label }))
        // Passing false for the filter flag sets the text without filtering or opening the
        // dropdown.
        etUnit.setText(unitOptions[0].label, false)
        etUnit.setOnClickListener(DropdownClickListener(etUnit, 5))
        etUnit.onFocusChangeListener = DropdownFocusListener(etUnit, 0)
        view.findViewById<TextInputLayout>(R.id.layout_measurement_unit)?.setEndIconOnClickListener(DropdownClickListener(etUnit, 0))

        // readFormState replaces a blank status with "Active", which matches the first option
        // here, so an untouched status never shows as changed.
        val statusOptions = listOf("Active", "Inactive")
        etStatus.setAdapter(ArrayAdapter(requireContext(), R.layout.item_spinner_dropdown, statusOptions))
        etStatus.setText(statusOptions[0], false)
        etStatus.setOnClickListener(DropdownClickListener(etStatus, 1))
        etStatus.onFocusChangeListener = DropdownFocusListener(etStatus, 1)
        view.findViewById<TextInputLayout>(R.id.layout_status)?.setEndIconOnClickListener(DropdownClickListener(etStatus, 2))

        // Listens on the child fragment manager for this request key and gets every field view
        // plus both option lists.
        childFragmentManager.setFragmentResultListener(
            "milestone_celebration_request",
            viewLifecycleOwner,
            CelebrationResultListener(this, etName, etPrice, etPurchasePrice, etStock, etSku, etBarcode, categorySpinner, etBrand, etVoiceNames, etUnit, unitOptions, etStatus, statusOptions, photoPreview)
        )

        // Category adapter
        val categoryAdapter = CategoryAdapter(requireContext(), ArrayList())
        categorySpinner.setAdapter(categoryAdapter)
        view.findViewById<TextInputLayout>(R.id.layout_category)?.setEndIconOnClickListener(DropdownClickListener(categorySpinner, 3))
        categorySpinner.setOnClickListener(DropdownClickListener(categorySpinner, 4))
        categorySpinner.onFocusChangeListener = DropdownFocusListener(categorySpinner, 2)
        categorySpinner.onItemClickListener = CategoryItemClickListener(categorySpinner, this)
        viewLifecycleOwner.lifecycleScope.launch(block = CategoryCollectTask(this, categoryAdapter, null, 1))

        // A new product with a blank stock field starts at "500", before the baseline is taken, so
        // this default does not count as an edit.
        if (productId == null && etStock.text.isNullOrBlank()) etStock.setText("500")

        // Back and cancel buttons
        view.findViewById<View>(R.id.button_back).setOnClickListener(ProductEditClickListener(this, 3))
        view.findViewById<View>(R.id.button_cancel).setOnClickListener(ProductEditClickListener(this, 4))

        // Enter barcode
        view.findViewById<View>(R.id.button_enter_barcode).setOnClickListener(SimpleClickListener(etBarcode, 19))

        // Import button
        view.findViewById<View>(R.id.button_import).setOnClickListener(ProductEditClickListener(this, 0))

        // These barcode listeners are attached before the prefill below, so setting a prefilled
        // barcode already triggers the barcode text watcher.
        etBarcode.onFocusChangeListener = BarcodeFocusListener(view, categorySpinner, etUnit, etBarcode, etName, etBrand, etPrice, photoPreview, this)
        etBarcode.addTextChangedListener(BarcodeTextWatcher(view, categorySpinner, etUnit, etName, etBarcode, etBrand, etPrice, photoPreview, this))

        // Pre-fill from arguments
        if (nextScanCode.isNotBlank() && etBarcode.text.isNullOrBlank()) etBarcode.setText(nextScanCode)
        // Prefill only writes into blank fields, so text restored after recreation is not
        // overwritten.
        if (!nextName.isNullOrBlank() && etName.text.isNullOrBlank()) etName.setText(nextName)
        if (!nextPrice.isNullOrBlank() && etPrice.text.isNullOrBlank()) etPrice.setText(nextPrice)
        if (!nextCategory.isNullOrBlank() && categorySpinner.text.isNullOrBlank()) categorySpinner.setText(nextCategory, false)
        if (!nextBrand.isNullOrBlank() && etBrand.text.isNullOrBlank()) etBrand.setText(nextBrand)
        // Any unit other than "KG", compared case-insensitively, maps to the piece label. For
        // example, "kg" gives the kg label and "L" gives the piece label.
        if (!nextUnit.isNullOrBlank()) {
            val unitLabel = if (nextUnit.equals("KG", ignoreCase = true)) getString(R.string.measurement_unit_kg) else getString(R.string.measurement_unit_piece)
            etUnit.setText(unitLabel, false)
        }
        // The prefill image is fetched on the IO dispatcher, and only when no photo was restored.
        if (!nextImageUrl.isNullOrBlank() && currentImagePath.isBlank()) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = BackgroundTask(nextImageUrl, this, photoPreview, null, 23))
        }

        // With a barcode and a name, focus goes to the price if it is blank, otherwise to the
        // stock. With a barcode and no name, a lookup for that code starts.
        if (nextScanCode.isNotBlank()) {
            if (!nextName.isNullOrBlank()) {
                Toast.makeText(requireContext(), getString(R.string.fmcg_catalog_autofilled, nextName), Toast.LENGTH_SHORT).show()
                if (etPrice.text.isNullOrBlank()) etPrice.requestFocus() else etStock.requestFocus()
            } else {
                etName.requestFocus()
                Toast.makeText(requireContext(), R.string.product_code_scanned, Toast.LENGTH_SHORT).show()
                lookupScannedProduct(etName, etBarcode, etBrand, categorySpinner, etPrice, etUnit, view, photoPreview, nextScanCode)
            }
        } else if (!nextName.isNullOrBlank()) {
            Toast.makeText(requireContext(), getString(R.string.fmcg_catalog_autofilled, nextName), Toast.LENGTH_SHORT).show()
            if (etPrice.text.isNullOrBlank()) etPrice.requestFocus() else etStock.requestFocus()
        }

        // Setup based on mode (edit vs create)
        val id = productId
        // Edit mode loads the product in viewModelScope, so the load keeps running across view
        // recreation.
        if (id != null) {
            val vm = viewModel
            vm.viewModelScope.launch(block = BackgroundTask(26, null, vm, id))
        } else {
            if (etSku.text.isNullOrBlank()) {
                // The SKU is the first 8 characters of a random UUID, which are hex digits,
                // uppercased, for example "ITEM-3F2A9C1B". It is only set when the field is blank.
                val suffix = UUID.randomUUID().toString().substring(0, 8).uppercase()
                etSku.setText("ITEM-$suffix")
            }
            if (etStock.text.isNullOrBlank()) etStock.setText("500")
        }

        // Setup barcode scanning
        scanButton.visibility = if (featureDetector.detectFeatures().hasCameraScanner) View.VISIBLE else View.GONE
        scanButton.setOnClickListener(ScanBarcodeClickListener(view, categorySpinner, etUnit, etBarcode, etName, etBrand, etPrice, photoPreview, this))

        // Setup photo capture
        val photoVisibility = if (featureDetector.detectFeatures().hasCameraScanner) View.VISIBLE else View.GONE
        btnPhoto.visibility = photoVisibility
        btnGallery.visibility = photoVisibility
        btnPhoto.setOnClickListener(ProductEditClickListener(this, 1))
        btnGallery.setOnClickListener(ProductEditClickListener(this, 2))

        // Setup save button
        view.findViewById<Button>(R.id.button_save_product).setOnClickListener(
            SaveProductClickListener(this, etName, etSku, etBarcode, etPrice, etPurchasePrice, etStock, unitOptions, categorySpinner, etBrand, etStatus, etUnit)
        )

        // Collects form state for the lifetime of the view and receives every field view, both
        // price layouts and the root view.
        viewLifecycleOwner.lifecycleScope.launch(
            block = FormStateCollectTask(this, etVoiceNames, etName, etSku, etBarcode, etPrice, etPurchasePrice, etStock, unitOptions, etUnit, categorySpinner, etBrand, etStatus, photoPreview, priceLayout, purchasePriceLayout, view, null)
        )

        // Setup field change listeners for draft state
        val fieldChangeListener = FormTextWatcher(this, 5)
        for (field in listOf(etName, etVoiceNames, etSku, etBarcode, etPrice, etPurchasePrice, etStock, etBrand, categorySpinner, etUnit, etStatus)) {
            field.addTextChangedListener(fieldChangeListener)
        }

        // Initialize baseline
        if (productId == null) {
            if (formBaseline == null) formBaseline = readFormState()
            isInitializing = false
        } else if (formBaseline != null) {
            isInitializing = false
        }

        // Continue the onboarding tour when it is at the product form step
        if (onboardingPreferences.isWalkthroughActive() && onboardingPreferences.getCurrentPhase() == OnboardingStep.DASHBOARD_ADD_PRODUCT) {
            view.postDelayed(DelayedRunnable(25, this, view), 600L)
        }
    }

    /**
     * Checks run in order: a visible coach mark is dismissed and nothing else happens; unsaved
     * edits show a discard dialog; otherwise the screen is closed.
     */
    fun confirmDiscardOrExit() {
        val overlay = coachMarkOverlay
        if (overlay != null && overlay.visibility == View.VISIBLE) {
            overlay.endTour(true)
            return
        }
        if (!isSaving) {
            val baseline = formBaseline
            // With no baseline the form counts as clean, so the user leaves without a prompt.
            val isDirty = if (baseline != null) diffChangedFields(readFormState(), baseline).isNotEmpty() else false
            if (isDirty) {
                // The dialog is shown only while the fragment is added and its state is not saved.
                // Otherwise the method returns and the screen stays open.
                if (isAdded && !parentFragmentManager.isStateSaved) {
                    discardDialog?.dismiss()
                    // Any earlier discard dialog is dismissed first, so at most one is showing.
                    discardDialog = MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.discard_dialog_title)
                        .setMessage(R.string.discard_dialog_message)
                        .setPositiveButton(R.string.discard_dialog_keep, DiscardDialogClickListener(this, 1))
                        .setNegativeButton(R.string.discard_dialog_discard, DiscardDialogClickListener(this, 2))
                        .show()
                }
                return
            }
        }
        // Marked closed before popping, so the onPause caused by navigating away writes no draft.
        draftClosed = true
        findNavController().popBackStack()
    }

    /**
     * Returns quietly if the fragment is detached. runCatching swallows a failure to launch the
     * picker, so at worst only the toast appears.
     */
    fun openGalleryFallback() {
        val context = context ?: return
        Toast.makeText(context, "Camera unavailable or permission denied. Choose a photo from gallery.", Toast.LENGTH_LONG).show()
        runCatching {
            galleryLauncher.launch("image/*")
        }
    }

    /**
     * Guard order: nothing is written after the draft is closed, without a shop id, during
     * initialization, while saving, or without a baseline. If nothing changed, the stored draft is
     * cleared.
     */
    fun saveDraft() {
        if (draftClosed) return
        val shopId = resolveShopId()
        if (shopId.isBlank() || isInitializing || isSaving) return
        val baseline = formBaseline ?: return
        val current = readFormState()
        val changedFields = diffChangedFields(current, baseline)
        if (changedFields.isEmpty()) {
            productDraftPreferences.clear(shopId, productId)
            return
        }
        val id = productId
        val savedAt = System.currentTimeMillis()
        val draftPreferences = productDraftPreferences
        if (shopId.isBlank()) return
        // The key combines the shop id with the product id, which is null for a new product, so
        // each product keeps its own draft.
        val key = ProductDraftPreferences.draftKey(shopId, id)
        val draft = JSONObject()
        draft.put("shopId", shopId)
        draft.put("productId", id ?: "")
        draft.put("name", current.name)
        draft.put("voiceNames", current.voiceNames)
        draft.put("sellingPrice", current.price)
        draft.put("purchasePrice", current.purchasePrice)
        draft.put("stock", current.stock)
        draft.put("sku", current.sku)
        draft.put("barcode", current.barcode)
        draft.put("unit", current.unit)
        draft.put("category", current.category)
        draft.put("brand", current.brand)
        draft.put("status", current.status)
        draft.put("photoPath", current.photoPath)
        draft.put("savedAt", savedAt)
        draft.put("baseUpdatedAt", loadedUpdatedAt)
        // Every field value is stored, but only the names listed here are put back later. For
        // example, a baseline name "Milk" changed to "Milk 1L" stores ["name"].
        val changed = JSONArray()
        for (field in changedFields) {
            changed.put(field)
        }
        draft.put("changedFields", changed)
        // apply() writes asynchronously, so the method returns before the draft reaches disk.
        draftPreferences.prefs.edit().putString(key, draft.toString()).apply()
    }

    /**
     * The Ref lets the cleanup action remove a temp file the launch action may have created. Each
     * of the four caught exceptions cleans up and then falls back to the gallery; any other
     * exception propagates.
     */
    fun capturePhoto(purpose: CaptureMode) {
        val context = context ?: return
        // Shared with the cleanup action so a created temp file can be removed on failure
        val photoFileRef = Ref.ObjectRef<File>()
        val launchCamera = CameraLaunchAction(2, photoFileRef, this, context as ContextWrapper, purpose)
        val cleanup = CameraCleanupAction(6, this, photoFileRef)
        try {
            launchCamera.invoke()
        } catch (e: SecurityException) {
            cleanup.invoke()
            openGalleryFallback()
        } catch (e: ActivityNotFoundException) {
            cleanup.invoke()
            openGalleryFallback()
        } catch (e: IOException) {
            cleanup.invoke()
            openGalleryFallback()
        } catch (e: IllegalArgumentException) {
            cleanup.invoke()
            openGalleryFallback()
        }
    }

    /**
     * Returns immediately for a blank code. Otherwise it starts BarcodeLookupTask in the view's
     * lifecycle scope with the trimmed code and the fields it may fill.
     */
    fun lookupScannedProduct(
        etName: EditText,
        etBarcode: EditText,
        etBrand: EditText,
        categorySpinner: AutoCompleteTextView,
        etPrice: EditText,
        etUnit: AutoCompleteTextView,
        root: View,
        photoPreview: ImageView,
        code: String,
    ) {
        val normalized = code.trim()
        if (normalized.isBlank()) return
        // Keep an existing product's name when editing
        if (productId != null && !etName.text.isNullOrBlank()) return
        viewLifecycleOwner.lifecycleScope.launch(
            block = { BarcodeLookupTask(normalized, etBarcode, etName, etBrand, categorySpinner, etPrice, etUnit, this@ProductEditFragment, root, photoPreview) }
        )
    }

    /**
     * Reads the image twice: first only the bounds, then the actual decode with a power-of-two
     * sample size that brings the largest side to 1800 or less. For example, 4000x3000 gives
     * sample size 4 and roughly 1000x750.
     */
    fun decodeScaledBitmap(uri: Uri): Bitmap {
        val resolver = requireContext().contentResolver
        val bounds: BitmapFactory.Options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // If reading the bounds fails, the size is negative and is coerced to 1, which gives a
        // sample size of 1.
        val largestSide = maxOf(bounds.outWidth, bounds.outHeight).coerceAtLeast(1)
        val sampleSize = generateSequence(1) { it * 2 }.first { largestSide / it <= 1_800 }
        val decoded: Bitmap? = resolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        }
        // Throws if the stream cannot be opened or the decode returns null.
        return decoded ?: throw IllegalStateException(getString(R.string.photo_fill_failed))
    }

    /**
     * Collects valid candidates from all four rotations, drops duplicate values, and returns the
     * longest value, or null if none was found.
     */
    suspend fun detectBarcode(bitmap: Bitmap): String? {
        val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().build())
        val candidates = ArrayList<DetectedBarcode>()
        try {
            // Scan every rotation so sideways or upside-down photos are still read
            for (rotation in ROTATIONS) {
                val rotated = rotateBitmap(bitmap, rotation)
                val barcodes = scanner.process(InputImage.fromBitmap(rotated, 0)).await()
                if (rotated !== bitmap) rotated.recycle()
                for (barcode in barcodes) {
                    val rawValue = barcode.rawValue?.trim() ?: ""
                    val displayValue = barcode.displayValue?.trim() ?: ""
                    // Prefer the display value unless the raw value is more than two characters longer
                    val value = if (displayValue.isNotBlank() && rawValue.length <= displayValue.length + 2) displayValue else rawValue
                    val supportedFormats = setOf(32, 64, 512, 1024, 1, 2, 4, 128, 8, 256, 16, 2048)
                    val format = barcode.format
                    // A candidate must have one of the listed formats and also pass
                    // ProductUtils.isValidBarcode.
                    if (format in supportedFormats && ProductUtils.isValidBarcode(value)) {
                        candidates.add(DetectedBarcode(value, format))
                    }
                }
            }
        } finally {
            scanner.close()
        }
        // maxWithOrNull keeps the first of several equally long values, so a tie goes to the
        // earlier rotation in ROTATIONS.
        return candidates
            .distinctBy { it.value }
            .maxWithOrNull(compareBy { it.value.length })
            ?.value
    }

    /**
     * use closes the recognizer afterwards. The result holds one text per rotation, in ROTATIONS
     * order, with blank texts dropped.
     */
    suspend fun recognizeText(bitmap: Bitmap): List<String> =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).use { recognizer ->
            ROTATIONS.map { rotateBitmap(bitmap, it) }
                .map { rotated ->
                    val text = recognizer.process(InputImage.fromBitmap(rotated, 0)).await().text
                    // The identity check skips the 0° case, where rotateBitmap returns the
                    // caller's own bitmap, so the caller's bitmap is never recycled.
                    if (rotated !== bitmap) rotated.recycle()
                    text
                }
                .filter { it.isNotBlank() }
        }

    /**
     * Cancels the pending job and dismisses and nulls the dialogs and the overlay, so none of them
     * keeps a reference to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pendingJob?.cancel()
        activeDialog?.dismiss()
        activeDialog = null
        discardDialog?.dismiss()
        discardDialog = null
        coachMarkOverlay?.dismiss()
        coachMarkOverlay = null
    }

    /**
     * Every pause saves the current draft unless the screen was already closed. saveDraft clears
     * the draft when nothing has changed.
     */
    override fun onPause() {
        super.onPause()
        pendingJob?.cancel()
        if (!draftClosed) saveDraft()
    }

    /**
     * These keys must match the ones read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pending_photo_uri", pendingPhotoUri)
        outState.putString("pending_photo_file", pendingPhotoFile?.absolutePath)
        outState.putString("pending_photo_purpose", photoPurpose.name)
        outState.putString("current_product_image_path", currentImagePath)
        outState.putBoolean("has_checked_draft", hasCheckedDraft)
        outState.putParcelable("form_baseline", formBaseline)
        outState.putLong("loaded_product_updated_at", loadedUpdatedAt)
        outState.putBoolean("is_draft_cleared_or_closed", draftClosed)
    }

    /**
     * Restores only the fields named in changedFields, using the names from diffChangedFields,
     * such as "price" and "photo", not the JSON keys. Stock is restored only when restoreStock is
     * true. A blank unit, category or status is skipped. Returns if there is no view.
     */
    fun applyDraft(draft: ProductDraft, restoreStock: Boolean) {
        val view = view ?: return
        val etName: EditText = view.findViewById(R.id.input_product_name)
        val etVoiceNames: EditText = view.findViewById(R.id.input_product_voice_names)
        val etSku: EditText = view.findViewById(R.id.input_product_sku)
        val etBarcode: EditText = view.findViewById(R.id.input_product_barcode)
        val etPrice: EditText = view.findViewById(R.id.input_product_price)
        val etPurchasePrice: EditText = view.findViewById(R.id.input_product_purchase_price)
        val etStock: EditText = view.findViewById(R.id.input_product_stock)
        val etUnit: AutoCompleteTextView = view.findViewById(R.id.spinner_product_measurement_unit)
        val etStatus: AutoCompleteTextView = view.findViewById(R.id.spinner_status)
        val categorySpinner: AutoCompleteTextView = view.findViewById(R.id.spinner_category)
        val etBrand: EditText = view.findViewById(R.id.spinner_brand)
        val photoPreview: ImageView = view.findViewById(R.id.product_photo_preview)

        val changed = draft.changedFields
        if ("name" in changed) etName.setText(draft.name)
        if ("voiceNames" in changed) etVoiceNames.setText(draft.voiceNames)
        if ("sku" in changed) etSku.setText(draft.sku)
        if ("barcode" in changed) etBarcode.setText(draft.barcode)
        if ("price" in changed) etPrice.setText(draft.sellingPrice)
        if ("purchasePrice" in changed) etPurchasePrice.setText(draft.purchasePrice)
        if (restoreStock && "stock" in changed) etStock.setText(draft.stock)
        if ("unit" in changed && !draft.unit.isNullOrBlank()) etUnit.setText(draft.unit, false)
        if ("category" in changed && !draft.category.isNullOrBlank()) categorySpinner.setText(draft.category, false)
        if ("brand" in changed) etBrand.setText(draft.brand)
        if ("status" in changed && !draft.status.isNullOrBlank()) etStatus.setText(draft.status, false)
        if ("photo" in changed) {
            // A draft photo is restored only if its file still exists. Otherwise the photo is
            // cleared.
            if (!draft.photoPath.isNullOrBlank() && File(draft.photoPath).exists()) {
                currentImagePath = draft.photoPath
                ProductUtils.loadImage(photoPreview, draft.photoPath, false)
            } else {
                currentImagePath = ""
                ProductUtils.loadImage(photoPreview, "", false)
            }
        }
    }

    /**
     * Each value is trimmed, and a missing field view gives "". Without a view, the snapshot is
     * empty except that its status is "Active", which matches the default option.
     */
    fun readFormState(): FormSnapshot {
        val view = view ?: return FormSnapshot("", "", "", "", "", "", "", "", "", "", "Active", "")
        return FormSnapshot(
            name = view.findViewById<EditText>(R.id.input_product_name)?.text?.toString()?.trim().orEmpty(),
            voiceNames = view.findViewById<EditText>(R.id.input_product_voice_names)?.text?.toString()?.trim().orEmpty(),
            sku = view.findViewById<EditText>(R.id.input_product_sku)?.text?.toString()?.trim().orEmpty(),
            barcode = view.findViewById<EditText>(R.id.input_product_barcode)?.text?.toString()?.trim().orEmpty(),
            price = view.findViewById<EditText>(R.id.input_product_price)?.text?.toString()?.trim().orEmpty(),
            purchasePrice = view.findViewById<EditText>(R.id.input_product_purchase_price)?.text?.toString()?.trim().orEmpty(),
            stock = view.findViewById<EditText>(R.id.input_product_stock)?.text?.toString()?.trim().orEmpty(),
            unit = view.findViewById<AutoCompleteTextView>(R.id.spinner_product_measurement_unit)?.text?.toString()?.trim().orEmpty(),
            category = view.findViewById<AutoCompleteTextView>(R.id.spinner_category)?.text?.toString()?.trim().orEmpty(),
            brand = view.findViewById<EditText>(R.id.spinner_brand)?.text?.toString()?.trim().orEmpty(),
            status = view.findViewById<AutoCompleteTextView>(R.id.spinner_status)?.text?.toString()?.trim().orEmpty().ifBlank { "Active" },
            photoPath = currentImagePath.trim(),
        )
    }

    /**
     * Creates a uniquely named file such as product_<random>.webp in the app-private
     * product_images directory.
     */
    fun createImageFile(): File {
        val dir = File(requireContext().filesDir, "product_images")
        dir.mkdirs()
        return File.createTempFile("product_", ".webp", dir)
    }

    companion object {
        /**
         * This order decides which rotation wins a tie in detectBarcode and the order of the
         * results from recognizeText.
         */
        @JvmField val ROTATIONS = listOf(0, 90, 180, 270)

        @JvmStatic
        fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
            if (rotationDegrees == 0) return bitmap
            val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        @JvmStatic
        fun setTextIfEmpty(view: EditText, changed: Ref.BooleanRef, value: String?) {
            if (view.text.isNullOrBlank() && !value.isNullOrBlank()) {
                view.setText(value)
                view.setSelection(value.length)
                changed.element = true
            }
        }

        @JvmStatic
        fun diffChangedFields(current: FormSnapshot, baseline: FormSnapshot): LinkedHashSet<String> {
            val fields = linkedSetOf<String>()
            if (current.name != baseline.name) fields += "name"
            if (current.voiceNames != baseline.voiceNames) fields += "voiceNames"
            if (current.sku != baseline.sku) fields += "sku"
            if (current.barcode != baseline.barcode) fields += "barcode"
            if (current.price != baseline.price) fields += "price"
            if (current.purchasePrice != baseline.purchasePrice) fields += "purchasePrice"
            if (current.stock != baseline.stock) fields += "stock"
            if (current.unit != baseline.unit) fields += "unit"
            if (current.category != baseline.category) fields += "category"
            if (current.brand != baseline.brand) fields += "brand"
            if (current.status != baseline.status) fields += "status"
            if (current.photoPath != baseline.photoPath) fields += "photo"
            return fields
        }
    }
}
