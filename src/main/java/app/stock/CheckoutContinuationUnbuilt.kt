/*
 * Out of the build: the play attempt report (kind 1), sales summary (kind 2), premium checkout
 * (kind 3) and support reply (kind 4) bodies, with their fields and constructors, and the former
 * support request body (kind 5, now SupportViewModel.submit) that stood in CheckoutContinuation. Nothing constructs those kinds (only the product editor's kind 0 and the
 * support request's kind 5 are built); the billing, premium, sales and support screens run this
 * work themselves.
 */
package app.stock

import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.billing.AcknowledgeBlock
import app.billing.BillingManager
import app.billing.Grant
import app.billing.PendingSettlement
import app.billing.PlayPurchaseReconciler
import app.billing.ReconcileSkipped
import app.billing.VerifyPurchaseBlock
import app.helpers.AppHelpers
import app.model.LicenseStatus
import app.reporting.PlayAttemptReportBlock
import app.sales.SalesSummaryCollector
import app.repository.ProductCodeScanner
import app.support.SupportRequestDetailFragment
import app.support.SupportViewModel
import com.android.billingclient.api.Purchase
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import java.security.MessageDigest

private class CheckoutContinuationUnbuilt private constructor(private val kind: Int) {
    // Play attempt report (kind 1)
    private lateinit var billingManager: BillingManager
    /**
     * These strings go as-is to PlayAttemptReportBlock, which takes tokenHash before orderId,
     * unlike this class's constructor.
     */
    private lateinit var shopId: String
    private lateinit var productId: String
    private lateinit var status: String
    private lateinit var orderId: String
    private lateinit var tokenHash: String
    private lateinit var responseCode: String
    private lateinit var debugMessage: String

    // Sales history (kind 2)
    private lateinit var salesFragment: SalesHistoryFragment
    /**
     * The element type is not checked here; the list only passes through to SalesSummaryCollector.
     */
    private lateinit var sales: List<*>
    private lateinit var firstSummaryView: TextView
    private lateinit var secondSummaryView: TextView
    private lateinit var thirdSummaryView: TextView
    private lateinit var fourthSummaryView: TextView
    private lateinit var fifthSummaryView: TextView
    private lateinit var sixthSummaryView: TextView
    private lateinit var seventhSummaryView: TextView

    // Premium checkout (kind 3)
    private lateinit var premiumFragment: PremiumUpgradeFragment
    /**
     * Every use of these four views goes through a safe call, so a null view is simply not
     * updated.
     */
    private var progressView: View? = null
    private var statusCard: MaterialCardView? = null
    private var statusTitle: TextView? = null
    private var statusMessage: TextView? = null

    // Support reply (kind 4)
    private lateinit var detailFragment: SupportRequestDetailFragment
    private lateinit var requestId: String
    private lateinit var senderName: String
    private lateinit var replyText: String
    private lateinit var sendButton: MaterialButton
    private lateinit var replyContainer: View
    private lateinit var lastReplyView: TextView
    private lateinit var replyInput: TextInputEditText
    private lateinit var statusView: TextView

    /**
     * Builds a kind 2 instance; only the sales fields are set, so invoke must reach
     * bindSalesSummary.
     */
    constructor(
        firstSummaryView: TextView,
        secondSummaryView: TextView,
        thirdSummaryView: TextView,
        fourthSummaryView: TextView,
        fifthSummaryView: TextView,
        sixthSummaryView: TextView,
        seventhSummaryView: TextView,
        fragment: SalesHistoryFragment,
        sales: List<*>,
    ) : this(2) {
        salesFragment = fragment
        this.sales = sales
        this.firstSummaryView = firstSummaryView
        this.secondSummaryView = secondSummaryView
        this.thirdSummaryView = thirdSummaryView
        this.fourthSummaryView = fourthSummaryView
        this.fifthSummaryView = fifthSummaryView
        this.sixthSummaryView = sixthSummaryView
        this.seventhSummaryView = seventhSummaryView
    }

            1 -> reportPlayAttempt()
            2 -> bindSalesSummary()
            // The cast checks only that the argument is a List, not its element type, so a null or
            // non-list argument throws here. Kind 3 is the only body that reads the argument.
            3 -> reconcileCheckout(argument as List<Purchase>)
            4 -> sendReply()
    /** Reports a Play attempt; a failure is only logged. */
    private suspend fun reportPlayAttempt() {
        val billingManager = billingManager
        // Any exception from the report block is caught, so the caller never sees it and the
        // coroutine completes normally.
        runCatching {
            withContext(
                billingManager.dispatcher,
                PlayAttemptReportBlock(
                    null,
                    shopId,
                    productId,
                    status,
                    tokenHash,
                    orderId,
                    responseCode,
                    debugMessage,
                    billingManager,
                ),
            )
        }.onFailure { error ->
            billingManager.logger?.logWarning(
                "BillingManager",
                "Non-blocking reportPlayAttempt failed safely for status=$status shop=$shopId",
                error,
            )
        }
    }

    /** Binds the sales history state to the summary views. */
    private suspend fun bindSalesSummary() {
        // collectLatest cancels the unfinished binding of an older state whenever a newer uiState
        // arrives.
        val fragment = salesFragment
        fragment.viewModel.uiState.collectLatest(
            SalesSummaryCollector(
                firstSummaryView,
                secondSummaryView,
                thirdSummaryView,
                fourthSummaryView,
                fifthSummaryView,
                sixthSummaryView,
                seventhSummaryView,
                fragment,
                null,
                sales,
            )
        )
    }

    /**
     * Handles the current Play purchases at checkout: verifies the shop's purchase, stores the
     * resulting license and acknowledges the purchase with Google Play afterwards.
     */
    private suspend fun reconcileCheckout(purchases: List<Purchase>) {
        val fragment = premiumFragment
        val shownNotices = fragment.shownPendingNotices
        val processedKeys = fragment.processedPurchaseKeys
        // first() reads the shop once; later shop changes do not affect this run.
        val shop = fragment.authRepository.currentShop.first()
        val shopId = shop?.shopId ?: ""
        // A missing shop, a guest shop or a blank id ends the run without touching any view, so
        // the progress view keeps its current state.
        if (shop == null || shop.isGuest || shopId.isBlank()) {
            return
        }
        // A purchase matched by findPurchaseForShop goes on to verification. Otherwise a match
        // from findPurchaseByCode is handed to the billing manager and only reported as pending.
        val purchase = AppHelpers.findPurchaseForShop(shopId, purchases)
        if (purchase == null) {
            val pendingPurchase = AppHelpers.findPurchaseByCode(shopId, purchases)
            if (pendingPurchase != null) {
                // This call runs even when the fragment is detached; only the UI work below is
                // guarded.
                fragment.billingManager.handlePurchase(pendingPurchase, shopId)
                // getString and requireContext throw on a detached fragment, so every UI step
                // waits on isAdded.
                if (fragment.isAdded) {
                    progressView?.visibility = View.GONE
                    val pendingTitle = fragment.getString(R.string.play_billing_pending_title)
                    val pendingMessage = fragment.getString(R.string.play_billing_pending_settlement_message)
                    PremiumUpgradeFragment.applyBillingStatus(
                        statusCard, statusTitle, statusMessage, false, pendingTitle, pendingMessage
                    )
                    // Hex of a SHA-256 digest is always 64 lowercase characters; "%02x" formats a
                    // byte of -1 as "ff". This notice key ends in purchaseTime, while the
                    // settlement key below ends in a fixed word, so the two notices are
                    // deduplicated separately.
                    val pendingHash = MessageDigest.getInstance("SHA-256")
                        .digest(pendingPurchase.purchaseToken.toByteArray(Charsets.UTF_8))
                        .joinToString("") { "%02x".format(it) }
                    // The pending notice is shown once per purchase.
                    if (shownNotices.add("$shopId:$pendingHash:${pendingPurchase.purchaseTime}")) {
                        MaterialAlertDialogBuilder(fragment.requireContext())
                            .setTitle(pendingTitle)
                            .setMessage(pendingMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
            }
            // Returns here whether or not a pending purchase was found.
            return
        }
        val purchaseHash = MessageDigest.getInstance("SHA-256")
            .digest(purchase.purchaseToken.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // For example "s1:" + 64 hex chars + ":1234". This key goes into the fragment's
        // processedPurchaseKeys set, which stays shared across runs.
        val purchaseKey = "$shopId:$purchaseHash:${purchase.purchaseTime}"
        // A purchase already being handled is skipped.
        if (!processedKeys.add(purchaseKey)) {
            // The duplicate run leaves the progress view as the first run set it.
            return
        }
        // A BLOCKED license stops the run before verification. The key stays in processedKeys, so
        // this fragment's set skips the purchase from then on.
        val storedLicense = fragment.licensePreferences.licenseFor(shopId).first()
        if (storedLicense?.status == LicenseStatus.BLOCKED) {
            if (fragment.isAdded) {
                progressView?.visibility = View.GONE
            }
            return
        }
        if (fragment.isAdded) {
            // The progress view is shown only after the dedupe and block checks have passed.
            progressView?.visibility = View.VISIBLE
        }
        val reconciler = fragment.playPurchaseReconciler
        // Verification runs on the reconciler's dispatcher. buildSubscriptionState then combines
        // it with all purchases, the stored license and the current time into Grant,
        // PendingSettlement or ReconcileSkipped.
        val verification = withContext(
            reconciler.dispatcher,
            VerifyPurchaseBlock(shopId, reconciler, purchase, null),
        )
        when (
            val outcome = AppHelpers.buildSubscriptionState(
                purchases, shopId, verification, storedLicense, System.currentTimeMillis()
            )
        ) {
            is Grant -> {
                // The license is saved unless it was already granted and the stored copy came from
                // "play-billing-service". An already granted license with any other stored source
                // is still saved again.
                if (!outcome.alreadyGranted || storedLicense == null ||
                    storedLicense.source != "play-billing-service"
                ) {
                    fragment.licensePreferences.saveLicense(outcome.license)
                }
                // Only an unacknowledged purchase is acknowledged, and this happens after the
                // license is saved.
                if (!outcome.purchase.isAcknowledged) {
                    val billingManager = fragment.billingManager
                    val purchaseToken = outcome.purchase.purchaseToken
                    val acknowledged = withContext(
                        billingManager.dispatcher,
                        AcknowledgeBlock(billingManager, purchaseToken, null),
                    )
                    val ackReconciler = fragment.playPurchaseReconciler
                    val ackDeadlines = ackReconciler.ackRetryDeadlines
                    if (!shopId.isBlank()) {
                        val ackHash = MessageDigest.getInstance("SHA-256")
                            .digest(outcome.purchase.purchaseToken.toByteArray(Charsets.UTF_8))
                            .joinToString("") { "%02x".format(it) }
                        // The key combines the shop id and the token hash. Success removes any
                        // pending retry deadline; failure sets a deadline of now plus
                        // ackRetryDelayMs, so with a 60000 ms delay it falls due one minute later.
                        val ackKey = PlayPurchaseReconciler.ackKey(shopId, ackHash)
                        if (acknowledged) {
                            ackDeadlines.remove(ackKey)
                        } else {
                            // Failed acknowledgements are retried later in the background.
                            ackDeadlines[ackKey] = System.currentTimeMillis() + ackReconciler.ackRetryDelayMs
                        }
                    }
                    if (!acknowledged) {
                        // The log uses the purchase's first product, or an empty string when it
                        // has none.
                        val acknowledgedProductId = outcome.purchase.products.firstOrNull() ?: ""
                        fragment.appLogger.logWarning(
                            "PremiumUpgradeFragment",
                            "Play acknowledge returned false at checkout for shop=$shopId product=$acknowledgedProductId; background sync will retry",
                            null,
                        )
                    }
                }
                // On a grant the key stays in processedKeys, so the same purchase is not handled
                // again. The screen then hides the status card and progress, shows a toast and
                // navigates back.
                if (fragment.isAdded) {
                    statusCard?.visibility = View.GONE
                    Toast.makeText(fragment.requireContext(), R.string.payment_successful, Toast.LENGTH_SHORT).show()
                    progressView?.visibility = View.GONE
                    fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
            is PendingSettlement -> {
                // Removing the key lets a later call handle this purchase again once it settles.
                processedKeys.remove(purchaseKey)
                if (fragment.isAdded) {
                    progressView?.visibility = View.GONE
                    val pendingTitle = fragment.getString(R.string.play_billing_pending_title)
                    // A blank outcome message falls back to the default pending-settlement text.
                    val pendingMessage = outcome.message.takeUnless { it.isBlank() }
                        ?: fragment.getString(R.string.play_billing_pending_settlement_message)
                    PremiumUpgradeFragment.applyBillingStatus(
                        statusCard, statusTitle, statusMessage, false, pendingTitle, pendingMessage
                    )
                    val settlementHash = MessageDigest.getInstance("SHA-256")
                        .digest(outcome.purchase.purchaseToken.toByteArray(Charsets.UTF_8))
                        .joinToString("") { "%02x".format(it) }
                    // This notice is shown once per shop and token, whatever the purchase time.
                    if (shownNotices.add("$shopId:$settlementHash:settlement")) {
                        MaterialAlertDialogBuilder(fragment.requireContext())
                            .setTitle(pendingTitle)
                            .setMessage(pendingMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
            }
            ReconcileSkipped -> {
                // The key is dropped so a skipped purchase can be reconsidered on a later call.
                processedKeys.remove(purchaseKey)
                if (fragment.isAdded) {
                    progressView?.visibility = View.GONE
                }
            }
        }
    }

    /** Sends a reply to an existing support request and updates the detail screen. */
    private suspend fun sendReply() {
        val fragment = detailFragment
        val shop = fragment.authRepository.currentShop.first()
        // With no shop, an empty shop id is sent.
        val shopId = shop?.shopId ?: ""
        val result = fragment.supportRequestRemoteDataSource.sendReply(requestId, shopId, senderName, replyText)
        // The button is restored before the result is checked, so it comes back on failure too.
        sendButton.isEnabled = true
        sendButton.text = "Send Reply"
        // On success the reply is shown as the latest one, the input is cleared, the status view
        // is bound to "OPEN" and the optional onReplySent callback runs.
        if (result.isSuccess) {
            Toast.makeText(fragment.requireContext(), "Reply sent to support.", Toast.LENGTH_SHORT).show()
            replyContainer.visibility = View.VISIBLE
            lastReplyView.text = replyText
            replyInput.text?.clear()
            SupportRequestDetailFragment.bindStatus(statusView, "OPEN")
            fragment.onReplySent?.invoke()
        } else {
            Toast.makeText(
                fragment.requireContext(),
                "Failed to send reply. Please try again or use WhatsApp.",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Builds a kind 3 instance; the views may be null and are then skipped.
     */
    constructor(
        fragment: PremiumUpgradeFragment,
        progressView: View?,
        statusCard: MaterialCardView?,
        statusTitle: TextView?,
        statusMessage: TextView?,
    ) : this(3) {
        premiumFragment = fragment
        this.progressView = progressView
        this.statusCard = statusCard
        this.statusTitle = statusTitle
        this.statusMessage = statusMessage
    }

    /**
     * Builds a kind 1 instance holding the values of one Play attempt report.
     */
    constructor(
        shopId: String,
        productId: String,
        status: String,
        orderId: String,
        tokenHash: String,
        responseCode: String,
        debugMessage: String,
        billingManager: BillingManager,
    ) : this(1) {
        this.billingManager = billingManager
        this.shopId = shopId
        this.productId = productId
        this.status = status
        this.orderId = orderId
        this.tokenHash = tokenHash
        this.responseCode = responseCode
        this.debugMessage = debugMessage
    }

    /**
     * Builds a kind 4 instance; replyText is both sent and shown as the latest reply.
     */
    constructor(
        fragment: SupportRequestDetailFragment,
        requestId: String,
        senderName: String,
        replyText: String,
        sendButton: MaterialButton,
        replyContainer: View,
        lastReplyView: TextView,
        replyInput: TextInputEditText,
        statusView: TextView,
    ) : this(4) {
        detailFragment = fragment
        this.requestId = requestId
        this.senderName = senderName
        this.replyText = replyText
        this.sendButton = sendButton
        this.replyContainer = replyContainer
        this.lastReplyView = lastReplyView
        this.replyInput = replyInput
        this.statusView = statusView
    }


    /** Validates the request note, uploads the attachment if any, and submits the support request. */
    private suspend fun submitSupportRequestBeforeViewModelSubmit() {
        val viewModel = supportViewModel
        val uiState = viewModel.uiState
        // This is a var because a category prefix may be added to it before submission.
        var message = requestNote
        val shop = viewModel.authRepository.currentShop.first()
        val settings = viewModel.settingsRepository.getSettings()
        // Settings are read before this check. A missing shop or a blank note only sets a message
        // and never marks the state as submitting.
        if (shop == null || message.isBlank()) {
            uiState.value = uiState.value.copy(message = "Add a short request note first.", isSent = false)
            return
        }
        // The submitting flag is raised, and any earlier message is cleared, before any network
        // work starts.
        uiState.value = uiState.value.copy(isSubmitting = true, message = null, isSent = false)
        val details = extraDetails
        val attachment = attachmentUri
        // A failure in resolving details, uploading or submitting all lead to the same failure
        // message below.
        val result = runCatching {
            val resolvedDetails = viewModel.detailsResolver.resolve(details)
            // The category is read from the live state at this point, so for a category "Billing"
            // the message becomes "Category: Billing\nMessage: " followed by the note.
            if (viewModel.uiState.value.category != null) {
                message = "Category: " + viewModel.uiState.value.category + "\nMessage: " + message
            }
            // The upload is skipped when there is no attachment or the shop's userId is blank, and
            // then a null URL is submitted.
            val attachmentUrl = if (attachment == null || shop.userId.isBlank()) {
                null
            } else {
                viewModel.attachmentUploader.upload(shop.userId, attachment)
            }
            viewModel.supportRequestRemoteDataSource.submitRequest(shop, settings, message, resolvedDetails, attachmentUrl)
        }
        // Only success clears attachmentUri in the state; on failure it is kept so the same
        // attachment can be sent again.
        if (result.isSuccess) {
            uiState.value = uiState.value.copy(
                isSubmitting = false,
                message = "Support request sent, please wait. Thank you!",
                isSent = true,
                attachmentUri = null,
            )
        } else {
            uiState.value = uiState.value.copy(
                isSubmitting = false,
                message = "Unable to save support request right now.",
                isSent = false,
            )
        }
    }

}
