/*
 * Drives the product list screen. It reads views from the layout, sends every user action to a
 * ProductListViewModel shared at activity scope, and redraws the screen from that view model's
 * state. User actions include search text, filter chips, the sort menu, buttons, pull-to-refresh
 * and picker results. One coroutine started in onViewCreated runs only while the view is at least
 * STARTED and collects uiState, the stock count and one-shot events. Each Ready state rewrites the
 * adapter contents, button visibility, the sort label and the empty view, while navigation and
 * pickers start from event flows rather than directly from clicks. onDestroyView destroys the ad
 * view and detaches the long-lived adapter before the view is torn down.
 */
package com.oblelin.datafleepos.ui.products

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.customers.MultiTypeAdapter
import app.notifications.NotificationSwipeCallback
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.scan.BarcodeScanner
import app.scan.ScanBuffer
import app.repository.AppContainer as AppService
import app.stock.ExportResult
import app.stock.ListItem
import app.stock.ProductActionCallback
import app.stock.ProductFilterMode
import app.stock.ProductGroupMode
import app.stock.ProductListAdapter
import app.stock.ProductListScreenState as ProductListUiState
import app.stock.SortCriteria
import app.stock.ProductListViewModel
import app.stock.ProductListScanLambda
import app.stock.ProductListClickListener
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.PinDialogStyle
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import dagger.hilt.android.AndroidEntryPoint
import androidx.activity.result.contract.ActivityResultContracts
import javax.inject.Inject
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductListFragment : HiltFragment(R.layout.fragment_product_list) {

    @Inject
    lateinit var barcodeScanner: BarcodeScanner

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var scanBuffer: ScanBuffer

    @Inject
    lateinit var shopRepository: AuthRepository
    @Inject
    lateinit var inventoryRepository: LicenseRepository
    /**
     * activityViewModels hands every fragment of the host activity the same instance, so values
     * such as query and showSelectedOnly survive this fragment's view being destroyed and
     * recreated.
     */
    val viewModel: ProductListViewModel by activityViewModels()

    /**
     * Created once per fragment instance, not per view, so it outlives onDestroyView. Each
     * callback only forwards to the view model, which then emits a new uiState that is drawn back
     * into this adapter.
     */
    val productAdapter = ProductListAdapter(
        ProductActionCallback(this, 0),
        ProductActionCallback(this, 1),
        ProductActionCallback(this, 2),
        ProductActionCallback(this, 3),
        { product, isSelected -> viewModel.onSelectionChanged(product.id, isSelected)},
        ProductActionCallback(this, 4),
        ).apply {
            // PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter
            // has items, so the position is not applied to an empty list while the first state is
            // still arriving.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }

    /**
     * Its one callback hides the banner through the same view model call that the product adapter
     * makes with false.
     */
    private val addOnsAdapter = MultiTypeAdapter { viewModel.onUpdateBannerSetting(false) }
    private val concatAdapter = MultiTypeAdapter(productAdapter, addOnsAdapter)

    /**
     * Activity-result launchers must be registered before the fragment is started, hence field
     * initializers. When the picker is cancelled the uri is null and is passed on to the view
     * model as null.
     */
    val mediaPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            viewModel.handleImagePickResult(uri?.toString())
        }

    val csvPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) viewModel.importProductFromCsv(requireContext(), uri) }

    // Runs the action directly, or only after the activity's verification step when one is required.
    fun runWithVerification(action: () -> Unit) {
        val mainActivity = activity as? MainActivity
        // Without a MainActivity host there is no verification step, so the action runs at once
        // and without the isAdded guard.
        if (mainActivity == null) {
            action()
            return
        }
        // The isAdded check matters on the deferred path, because verification can finish after
        // the fragment has been detached, and the action is then skipped.
        val guardedAction = { if (isAdded) action() }
        // Since && binds tighter than ||, this reads as (no verification required and none
        // pending) or already verified. In either case the action runs immediately.
        if (!mainActivity.requiresVerification && !MainActivity.isVerificationPending(mainActivity.verificationState) || mainActivity.isVerified()) {
            guardedAction()
            return
        }
        // Otherwise the guarded action waits for the activity's verification callback.
        mainActivity.requestVerification { guardedAction() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Launched on the view lifecycle but outside repeatOnLifecycle, so warnings are collected,
        // and snackbars made, even while the view is stopped, until the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.licenseWarning.collect { message ->
                com.google.android.material.snackbar.Snackbar.make(
                    view, 
                    message, 
                    com.google.android.material.snackbar.Snackbar.LENGTH_LONG
                ).show()
                
            }
        }

        val recyclerView: RecyclerView = view.findViewById(R.id.product_recycler_view)
        val emptyView: TextView = view.findViewById(R.id.product_empty_view)
        val sortDropdownTextView: TextView = view.findViewById(R.id.product_sort_dropdown)
        val searchInput: EditText = view.findViewById(R.id.product_search_input)
        val addProductButton: MaterialButton = view.findViewById(R.id.button_add_product)
        val importCsvButton: MaterialButton = view.findViewById(R.id.button_import_csv)
        val exportCsvButton: MaterialButton = view.findViewById(R.id.button_export_csv)
        val restockNeededButton: MaterialButton = view.findViewById(R.id.button_restock_needed)
        val deleteSelectedButton: MaterialButton = view.findViewById(R.id.button_delete_selected)
        val cancelSelectionButton: MaterialButton = view.findViewById(R.id.button_cancel_selection)
        val statusChipGroup = view.findViewById<ChipGroup>(R.id.product_status_chip_group)
        val toolbarStatus: TextView = view.findViewById(R.id.product_toolbar_status)

        // The flag is consumed once. Removing it from the arguments stops a recreated view from
        // forcing showSelectedOnly back to true after the user has moved on.
        if (arguments?.getBoolean("arg_show_restock_only") == true) {
            viewModel.showSelectedOnly.value = true
            arguments?.remove("arg_show_restock_only")
        }

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.product_swipe_refresh)
        swipeRefreshLayout?.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.color_primary))
        // Keeps the refresh layout from saving and restoring its own instance state along with the
        // view hierarchy.
        swipeRefreshLayout?.isSaveEnabled = false
        swipeRefreshLayout?.setOnRefreshListener {
            // Pull-to-refresh is the only caller here that asks for a sync with force = true.
            viewModel.performSync(force = true)
            swipeRefreshLayout.isRefreshing = false
        }

        val isTablet = resources.configuration.smallestScreenWidthDp >= 600
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example: smallestScreenWidthDp 720 in landscape with screenWidthDp 1280 gives 3 columns,
        // and the same tablet in portrait gives 2. A phone with smallest width 411 gives 1 even in
        // landscape, because isTablet is false.
        val spanCount = if (isTablet && isLandscape && resources.configuration.screenWidthDp >= 960) 3 else if (isTablet) 2 else 1

        recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relaying itself out on each update.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = productAdapter

        val bannerContainer = view.findViewById<android.view.View>(R.id.products_help_banner)
        bannerContainer?.setOnClickListener {
            viewModel.onSnoozeBannerClicked()
            
        }

        // The swipe callback is given this fragment, and what a swipe does is decided inside that
        // callback.
        ItemTouchHelper(NotificationSwipeCallback(this)).attachToRecyclerView(recyclerView)

        toolbarStatus.visibility = View.VISIBLE

        // One group holds both filter chips and the ungrouped chip. The ungrouped chip falls to
        // the else branch, giving ALL with UNGROUPED, and any other chip gives GROUPED. With no
        // chip checked, checkedChipId is View.NO_ID, which gives ALL and GROUPED.
        statusChipGroup?.setOnCheckedStateChangeListener { group, _ ->
            val newMode = when (group.checkedChipId) {
                R.id.chip_all -> ProductFilterMode.ALL
                R.id.chip_instock -> ProductFilterMode.IN_STOCK
                R.id.chip_outofstock -> ProductFilterMode.OUT_OF_STOCK
                R.id.chip_online -> ProductFilterMode.ONLINE_ONLY
                else -> ProductFilterMode.ALL
            }
            val ungroupedChipId = R.id.chip_group_ungrouped
            val newGroupMode = if (group.checkedChipId == ungroupedChipId) ProductGroupMode.UNGROUPED else ProductGroupMode.GROUPED
            viewModel.updateFilterAndGroupMode(filterMode = newMode, groupMode = newGroupMode)
            // Jumps to the top because the new filter can shrink the list below the current scroll
            // position.
            recyclerView.scrollToPosition(0)
        }

        // Starts disabled, and the uiState collector enables it only in selection mode, so outside
        // that mode back presses fall through to the default handling.
        val backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // Clearing the selection ends selection mode, and the next Ready state disables
                // this callback again.
                viewModel.clearAllSelections()
            }
        }
        // Bound to viewLifecycleOwner so the callback is removed when the view is destroyed and is
        // not stacked twice when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        searchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Runs on every edit with no debounce here. A null Editable becomes an empty
                // query, and the list scrolls to the top because results change.
                viewModel.query.value = s?.toString().orEmpty()
                recyclerView.scrollToPosition(0)
            }
        })
        addProductButton.setOnClickListener { viewModel.onAddProductClicked() }
        importCsvButton.setOnClickListener { viewModel.onImportProductFromCsvClicked() }
        exportCsvButton.setOnClickListener {
            when (viewModel.exportCsv(requireContext())) {
                is ExportResult.Success -> {}
                is ExportResult.Error -> {}
            }
        }
        view.findViewById<MaterialButton>(R.id.button_scan_barcode)?.setOnClickListener(ProductListClickListener(this, 4))
        restockNeededButton.setOnClickListener {
            viewModel.showSelectedOnly.value = true
            recyclerView.scrollToPosition(0)
        }
        cancelSelectionButton.setOnClickListener { viewModel.clearAllSelections() }
        deleteSelectedButton.setOnClickListener { viewModel.deleteSelectedProducts() }
        // Menu item ids 1 to 9 match the SortCriteria cases in the click listener below one for
        // one. An unknown id leaves the sort unchanged but still consumes the click by returning
        // true.
        sortDropdownTextView.setOnClickListener { view ->
            val popup = android.widget.PopupMenu(requireContext(), view, android.view.Gravity.END)
            popup.menu.add(0, 1, 0, "Name (A → Z)")
            popup.menu.add(0, 2, 0, "Name (Z → A)")
            popup.menu.add(0, 3, 0, "Price (Low → High)")
            popup.menu.add(0, 4, 0, "Price (High → Low)")
            popup.menu.add(0, 5, 0, "Quantity (Low → High)")
            popup.menu.add(0, 6, 0, "Quantity (High → Low)")
            popup.menu.add(0, 7, 0, "Synced Status")
            popup.menu.add(0, 8, 0, "Newest First")
            popup.menu.add(0, 9, 0, "Oldest First")

            // Force icons to show
            try {
                // Reads PopupMenu's private mPopup helper and calls its setForceShowIcon(true) by
                // reflection. Any exception, such as the field being absent, is swallowed and the
                // menu opens normally.
                val field = popup.javaClass.getDeclaredField("mPopup")
                field.isAccessible = true
                val menuPopupHelper = field.get(popup)
                val helperClass = Class.forName(menuPopupHelper.javaClass.name)
                val setForceIcons = helperClass.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                setForceIcons.invoke(menuPopupHelper, true)
            } catch (e: Exception) {}

            popup.setOnMenuItemClickListener { item ->
                val criteria = when (item.itemId) {
                    1 -> SortCriteria.NAME_ASC
                    2 -> SortCriteria.NAME_DESC
                    3 -> SortCriteria.PRICE_LOW_TO_HIGH
                    4 -> SortCriteria.PRICE_HIGH_TO_LOW
                    5 -> SortCriteria.QUANTITY_LOW_TO_HIGH
                    6 -> SortCriteria.QUANTITY_HIGH_TO_LOW
                    7 -> SortCriteria.SYNCED_STATUS
                    8 -> SortCriteria.DATE_NEWEST
                    9 -> SortCriteria.DATE_OLDEST
                    else -> null
                }
                criteria?.let { viewModel.updateSortCriteria(it) }
                true
            }
            popup.show()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors below are cancelled when the view drops below STARTED and relaunched
            // on restart, so views are touched only while the screen is visible.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {

                launch {
                    // merge of a single flow passes it through unchanged. debounce(600) drops any
                    // message followed by another within 600 ms, so only the last message of a
                    // burst is logged.
                    merge(viewModel.syncMessage)
                        .debounce(600)
                        .collect { message -> Log.d("SyncDebug", "Sync Message: $message") }
                }

                launch {
                    viewModel.totalStockCount.collect { count ->
                        toolbarStatus.text = "$count Product${if (count == 1) "" else "s"}"
                        toolbarStatus.visibility = View.VISIBLE
                    }
                }

                launch {
                    viewModel.uiState.collect { state ->
                        when (state) {
                            is ProductListUiState.Ready -> {
                                // Back handling is enabled only while items are being selected,
                                // matching the delete and cancel buttons shown below.
                                backCallback.isEnabled = state.isSelectionMode
                                // The products, sort criteria and selected ids are pushed in this
                                // order on every Ready emission, so the adapter always holds the
                                // latest full state.
                                productAdapter.setProducts(state.products, state.searchQuery, state.shopCurrency)
                                productAdapter.setSortCriteria(state.sortCriteria)
                                productAdapter.setSelectedIds(state.selectedIds)
                                addOnsAdapter.updateBanner(ListItem.BannerState(state.introBanner))
                                // Posted so decorations are recomputed after the adapter's updates
                                // have been laid out, not before.
                                recyclerView.post {
                                    recyclerView.invalidateItemDecorations()
                                }
                                // The animator durations are reapplied on each emission, which
                                // keeps them at 400 ms even if the animator was replaced.
                                recyclerView.itemAnimator?.addDuration = 400
                                recyclerView.itemAnimator?.moveDuration = 400
                                recyclerView.itemAnimator?.changeDuration = 400

                                // Selection mode swaps the toolbars: delete and cancel show, and
                                // add, import, export, restock, the count and sort controls hide.
                                deleteSelectedButton.isGone = !state.isSelectionMode
                                cancelSelectionButton.isGone = !state.isSelectionMode
                                addProductButton.isGone = state.isSelectionMode
                                importCsvButton.isGone = state.isSelectionMode
                                exportCsvButton.isGone = state.isSelectionMode
                                restockNeededButton.isGone = state.isSelectionMode
                                toolbarStatus.isGone = state.isSelectionMode
                                sortDropdownTextView.isGone = state.isSelectionMode

                                // Example: PRICE_LOW_TO_HIGH becomes "price low to high", then
                                // "Price low to high", giving the label "Sorted By: Price low to
                                // high".
                                val statusValue = state.sortCriteria.name.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
                                val dropdownLabel = "Sorted By: $statusValue"
                                (sortDropdownTextView as? MaterialButton)?.text = dropdownLabel
                                // The content description is set even when the view is not a
                                // MaterialButton, so screen readers still get the label.
                                sortDropdownTextView.contentDescription = dropdownLabel

                                // With a banner present, emptiness is judged by totalInStockCount,
                                // and without one by the product list. Example: a banner with 0 in
                                // stock and 5 products shows the empty view, and so does no banner
                                // with an empty list.
                                val isEmpty = state.introBanner != null && state.totalInStockCount == 0 ||
                                    state.introBanner == null && state.products.isEmpty()
                                recyclerView.isGone = isEmpty
                                emptyView.isGone = !isEmpty
                                if (isEmpty) {
                                    recyclerView.scrollToPosition(0)
                                    // A blank query picks the general empty message. Any other
                                    // query picks the filtered one.
                                    emptyView.text = if (state.searchQuery.isBlank())
                                        getString(R.string.product_list_empty_all) else getString(R.string.product_list_empty_filtered)
                                }
                                
                                // Hide help banner when in kiosk mode
                                bannerContainer?.isGone = state.introBanner == null || state.isKioskMode
                                
                                // Trigger landing tip if flagged by ViewModel
                                if (state.shouldTriggerLandingTip) {
                                    // The flag is cleared through the view model right after
                                    // firing, so the next Ready state does not fire the tip again.
                                    com.oblelin.datafleepos.core.LandingPageTipManager.triggerDeviceTip(requireActivity())
                                    viewModel.onLandingTipTriggered()
                                }
                                
                                // The message stays in the state until OK calls
                                // dismissRestrictedMessage.
                                if (state.restrictedMessage != null) {
                                    com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                                        .setTitle(R.string.title_access_restricted)
                                        .setMessage(state.restrictedMessage)
                                        .setPositiveButton(R.string.action_okay) { _, _ -> viewModel.dismissRestrictedMessage() }
                                        .show()
                                }

                                if (state.shouldShowAccountInactiveScreen) {
                                    // The notice is recorded through the view model before the
                                    // activity shows its declined screen for the same staff
                                    // identifier.
                                    viewModel.setEligibilityNoticeShown(activityId = state.activeStaffIdentifier)
                                    (activity as? MainActivity)?.showEligibilityDeclinedScreen(activityId = state.activeStaffIdentifier)
                                }

                                if (state.shouldShowOfflinePinDialog) {
                                    (activity as? MainActivity)?.showPinDialog(
                                    style = PinDialogStyle.KIOSK,
                                        isSwitchMode = true
                                    ) { isConfirmed ->
                                        if (isConfirmed == true) {
                                            // Only an explicit true confirms. A false or null
                                            // result leaves offline staff auth unset.
                                            viewModel.setOfflineStaffAuthSuccessful()
                                        }
                                    }
                                }
                        // Shown only while the session flag says the notice has not been seen yet.
                        // OK records it through setEligibilityNoticeShown for the active staff
                        // identifier.
                        if (state.shouldShowEligibilityNotice && !state.hasShownEligibilityNoticeThisSession) {
                                    com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                                        .setTitle("Limited Connectivity")
                                        .setMessage("This staff member is currently using the offline cached profile. Sync changes may be restricted until full connectivity is restored.")
                                        .setPositiveButton(R.string.action_okay) { _, _ ->
                                            viewModel.setEligibilityNoticeShown(activityId = state.activeStaffIdentifier)
                                        }
                                        .show()
                                }
                            }
                            is ProductListUiState.Error -> {
                                // Errors are only logged, and the screen keeps whatever the last
                                // Ready state drew.
                                Log.e("ProductListFragment", "Error collecting UI state: ${state.message}")
                            }
                            is ProductListUiState.Loading -> {}
                        }
                    }
                }

                // A scanned code's product action and the outcome messages (export, delete, labels).
                launch { ProductListScanLambda(this@ProductListFragment).invokeMessages() }
                launch { ProductListScanLambda(this@ProductListFragment).invokeEvents() }
                // Keyboard-wedge scans (MainActivity.dispatchKeyEvent) go where a camera scan's code goes.
                launch { scanBuffer.flow.collect { viewModel.onBarcodeScanned(it) } }

                launch {
                    viewModel.openImagePickerEvent.collect {
                        // Images only; the result arrives in mediaPickerLauncher's callback.
                        mediaPickerLauncher.launch("image/*")
                    }
                }

                launch {
                    viewModel.openOrEditProductEvent.collect { product ->
                        val bundle = Bundle().apply { putString("product_id", product?.id) }
                        findNavController().navigate(R.id.action_nav_products_to_nav_product_detail, bundle)
                    }
                }

                launch {
                    viewModel.openImportProductCsvEvent.collect {
                        // The MIME type passed here is the input for the document picker
                        // registered at construction.
                        csvPickerLauncher.launch("text/csv")
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The ad view, if the layout has one, is destroyed while the view still exists, since view
        // becomes null after super.onDestroyView.
        view?.findViewById<com.google.android.gms.ads.AdView>(R.id.ad_banner_view)?.destroy()
        // The adapter is a fragment field that outlives the view. Detaching it lets the old
        // RecyclerView and its view hierarchy be released.
        view?.findViewById<RecyclerView>(R.id.product_recycler_view)?.adapter = null
        super.onDestroyView()
    }
}
