/*
 * Owns the Play billing client and turns its callbacks into app state, reports and events.
 * Connection setup is shared through one CompletableDeferred guarded by stateLock, so concurrent
 * callers wait on the same startConnection attempt. onPurchasesUpdated takes the in-flight
 * PlayAttemptContext under listenerLock and publishes purchases to a state flow. It reports
 * pending purchases once per shop and token, and emits cancel or failure events. Reports, product
 * loads and syncs run on a background scope using the IO dispatcher.
 */
package app.billing

import android.content.Context
import app.logging.AppLogger
import app.menu.PaymentUtils
import app.repository.MappingFunction
import com.oblelin.pos.BuildConfig
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class BillingManager(
    private val context: Context,
    internal val appLogger: AppLogger,
) : PurchasesUpdatedListener {

    companion object {
        val ATTEMPT_STATUSES: Set<String> = setOf("ATTEMPT", "PENDING", "FAILED")

        /**
         * The configured paid-plan product ids; the purchase filters in BillingUtils count only
         * purchases of these products.
         */
        @JvmField
        val PRODUCT_IDS: Set<String> = BuildConfig.STRIPE_PRO_PRICE_ID.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()

        /**
         * Splits the comma-separated config value, trims each part and drops empty ones, so " a,
         * ,b " gives [a, b]. It is evaluated once, on first use.
         */
        private val subscriptionIds: List<String> by lazy {
            BuildConfig.STRIPE_PRO_PRICE_ID.trim().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }

        /**
         * Parsed from the same config value in the same way as subscriptionIds, so both lists
         * always hold the same IDs.
         */
        private val proProductIds: List<String> by lazy {
            BuildConfig.STRIPE_PRO_PRICE_ID.trim().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }

        fun logTag(manager: BillingManager, message: String) = manager.logWarning(message)

        fun logMessage(manager: BillingManager, message: String) = manager.logMessage(message)

        /** Reports a checkout status; ttlHours tells the purchase server how long to keep it. */
        fun reportPurchaseStatus(
            manager: BillingManager,
            shopId: String,
            productId: String?,
            status: String?,
            purchaseState: String?,
            errorMsg: String?,
            ttlHours: Int,
        ) = manager.reportPlayAttempt(shopId, productId, status, purchaseState, message = errorMsg, ttlHours = ttlHours)
    }

    internal val verifyUrl: String = "https://payments.example/api/verify-play-purchase"
    internal val reportUrl: String = "https://payments.example/api/report-play-attempt"
    private val throttle = Semaphore(1)
    internal val rateLimiter = MappingFunction(20)
    internal val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val scope: CoroutineScope = PaymentUtils.createScope("BillingManager", dispatcher)
    internal val stateLock = Any()
    internal val listenerLock = Any()
    /**
     * Concurrent set of shop:digest keys already reported as pending. It lives as long as this
     * instance, so each purchase is reported at most once per manager.
     */
    private val processedTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Registers this instance as the purchase listener, so every purchase result from the client
     * arrives in onPurchasesUpdated.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build(),
        )
        .build()
    val purchaseEvents = MutableStateFlow<List<Purchase>>(emptyList())
    val purchaseEventsFlow: StateFlow<List<Purchase>> = purchaseEvents.asStateFlow()
    val activePurchases = MutableStateFlow<List<ProductDetails>>(emptyList())
    val activePurchasesFlow: StateFlow<List<ProductDetails>> = activePurchases.asStateFlow()
    /**
     * There is no replay, so tryEmit drops an event sent while no collector is subscribed. It also
     * fails once slow collectors leave the 16-slot buffer full.
     */
    val eventChannel = MutableSharedFlow<BillingEvent>(extraBufferCapacity = 16)
    val eventFlow: SharedFlow<BillingEvent> = eventChannel.asSharedFlow()
    /**
     * Read and cleared by onPurchasesUpdated under listenerLock. It supplies the shop and product
     * for reports and events.
     */
    var pendingRequest: PlayAttemptContext? = null
    /**
     * Guarded by stateLock. It is non-null only while a connection attempt may still be in flight.
     */
    internal var connectionJob: CompletableDeferred<Boolean>? = null

    init {
        ensureConnected()
    }

    internal fun logMessage(message: String) {
        appLogger.logDebug("BillingManager", message)
    }

    internal fun loadProductDetails() {
        val productIds = subscriptionIds.distinct()
        scope.launch(dispatcher) {
            ProductDetailsFetcher(productIds, this@BillingManager).fetch()
        }
    }

    internal fun logWarning(message: String) {
        appLogger.logWarning("BillingManager", message, null)
    }

    /** Waits up to [timeoutMs] for the billing client to connect; gives up the pending attempt on timeout. */
    suspend fun awaitConnection(timeoutMs: Long): Boolean {
        if (billingClient.isReady) {
            return true
        }
        val deferred = ensureConnected()
        // withTimeoutOrNull yields null only on timeout. A finished attempt returns its own true
        // or false result.
        val connected = withTimeoutOrNull(timeoutMs) { deferred.await() }
        if (connected != null) {
            return connected
        }
        // Clears the shared job only if no newer attempt has replaced it. A later ensureConnected
        // then starts afresh instead of reusing a stalled attempt.
        synchronized(stateLock) {
            if (connectionJob === deferred) {
                connectionJob = null
            }
        }
        // Completing with false wakes any other coroutine awaiting the same attempt. If the
        // attempt had already finished, this call does nothing.
        deferred.complete(false)
        return false
    }

    /** Starts a connection if needed and returns a deferred that completes with the connection result. */
    fun ensureConnected(): CompletableDeferred<Boolean> {
        synchronized(stateLock) {
            if (!billingClient.isReady) {
                val existing = connectionJob
                // Reusing an unfinished attempt stops concurrent callers from starting a second
                // connection.
                if (existing != null && !existing.isCompleted) {
                    return existing
                }
                val deferred = CompletableDeferred<Boolean>()
                connectionJob = deferred
                try {
                    billingClient.startConnection(BillingConnectionListener(this, deferred))
                } catch (e: Throwable) {
                    // JVM monitors are reentrant, so taking stateLock again on this thread cannot
                    // deadlock.
                    synchronized(stateLock) {
                        if (connectionJob === deferred) {
                            connectionJob = null
                        }
                    }
                    deferred.complete(false)
                }
                return deferred
            }
            // Once the client is ready, any leftover waiter is released with true. The caller gets
            // an already completed deferred.
            connectionJob?.takeIf { !it.isCompleted }?.complete(true)
            connectionJob = null
            return CompletableDeferred(true)
        }
    }

    suspend fun ownsProduct(productId: String): Boolean {
        val purchases = withContext(dispatcher) { PurchaseQuery(this@BillingManager, false).run() }
        return purchases.any { it.products.contains(productId) }
    }

    fun refreshPurchases() {
        scope.launch(dispatcher) {
            PurchaseQuery(this@BillingManager, true).run()
        }
    }

    fun trackPendingPurchase(purchase: Purchase, shopId: String) {
        // Only non-blank shops are reported, and only when BillingUtils treats the purchase as
        // pending for that shop.
        if (!shopId.isBlank() && BillingUtils.isPendingFor(purchase, shopId)) {
            reportPendingSettlement(shopId, purchase, null)
        }
    }

    /** Reports a pending purchase once per shop and purchase token. */
    fun reportPendingSettlement(shopId: String, purchase: Purchase, fallbackProductId: String?): Boolean {
        val shop = shopId.trim()
        val token = purchase.purchaseToken.trim()
        if (shop.isBlank() || token.isBlank()) {
            return false
        }
        // The key uses a digest of the token, not the token itself, and the log shows only the
        // digest's first 8 characters.
        val tokenDigest = BillingUtils.sha256Hex(token)
        val key = "$shop:$tokenDigest"
        // add returns false when the key is already present, so a second call for the same shop
        // and token reports nothing.
        if (!processedTokens.add(key)) {
            return false
        }
        // Prefers a configured pro product, then any non-blank ID, then the fallback. Products [x,
        // pro1] with pro1 configured give pro1, and [x] gives x. Only blank IDs with a null
        // fallback give an empty string.
        val productId = purchase.products.firstOrNull { proProductIds.contains(it) }
            ?: purchase.products.firstOrNull { !it.isBlank() }
            ?: fallbackProductId
            ?: ""
        if (productId.isBlank()) {
            // Releasing the key lets a later call report this purchase, for example one with a
            // fallback product ID.
            processedTokens.remove(key)
            return false
        }
        val shortDigest = tokenDigest.take(8)
        appLogger.logInfo(
            "BillingManager",
            "Play purchase pending settlement for shop=$shop product=$productId tokenDigest=$shortDigest",
        )
        reportPlayAttempt(
            shop,
            productId,
            "PENDING",
            BillingUtils.responseCodeName(0),
            token,
            purchase.orderId,
            "Google Play processed your order \u2014 settlement can take up to 72 hours. PRO activates automatically once confirmed.",
        )
        return true
    }

    fun reportPlayAttempt(
        shopId: String,
        productId: String?,
        status: String?,
        errorCode: String? = null,
        purchaseToken: String? = null,
        orderId: String? = null,
        message: String? = null,
        ttlHours: Int? = null,
    ) {
        scope.launch(dispatcher) {
            postPlayAttempt(shopId, productId, status, errorCode, purchaseToken, orderId, message, ttlHours)
        }
    }

    /**
     * True when a purchase of a paid plan made for this shop (its obfuscated account id) is in the
     * purchased state. Waits up to 5000 ms for a connection; without one the last known purchases
     * are checked.
     */
    suspend fun hasActivePurchase(shopId: String?): Boolean {
        val purchases = withContext(dispatcher) { PurchaseQuery(this@BillingManager, true).run() }
        return purchases.any { BillingUtils.isPurchasedFor(it, shopId) }
    }

    /** Runs the checkout preflight checks and launches the Play billing flow. */
    suspend fun launchSubscription(
        activity: androidx.fragment.app.FragmentActivity,
        shopId: String?,
        productId: String,
        basePlanId: String?,
        profileId: String?,
    ): Boolean = CheckoutFlowLauncher(this, shopId, productId, basePlanId, profileId, activity).launch()

    /**
     * Asks the purchase server to verify a Play token for the shop, with the signed-in user's ID
     * token. Any transport failure gives an unverified result; 202 marks a pending settlement.
     */
    suspend fun verifyPurchaseWithTransportResult(
        shop: String,
        purchaseToken: String,
        productId: String,
        orderId: String?,
    ): ServerVerificationResult = withContext(dispatcher) {
        val body = JSONObject()
            .put("shopId", shop)
            .put("purchaseToken", purchaseToken)
            .put("productId", productId)
            .put("orderId", orderId ?: JSONObject.NULL)
        val (status, text) = runCatching { postJson(verifyUrl, body) }.getOrElse {
            return@withContext ServerVerificationResult(false, errorMessage = BillingUtils.sanitizeMessage(it.message, listOf(purchaseToken)))
        }
        val json = runCatching { JSONObject(text) }.getOrNull()
        val message = json?.optString("error")?.takeIf { it.isNotBlank() }
        ServerVerificationResult(
            verified = status == HttpURLConnection.HTTP_OK && json?.optBoolean("verified") == true,
            errorMessage = message,
            httpStatusCode = status,
            pendingSettlement = status == HttpURLConnection.HTTP_ACCEPTED,
        )
    }

    private suspend fun postPlayAttempt(
        shopId: String,
        productId: String?,
        status: String?,
        errorCode: String?,
        purchaseToken: String?,
        orderId: String?,
        message: String?,
        ttlHours: Int?,
    ) {
        val body = JSONObject()
            .put("shopId", shopId)
            .put("productId", productId ?: JSONObject.NULL)
            .put("status", status ?: JSONObject.NULL)
            .put("errorCode", errorCode ?: JSONObject.NULL)
            .put("purchaseTokenHash", purchaseToken?.let { BillingUtils.sha256Hex(it) } ?: JSONObject.NULL)
            .put("orderId", orderId ?: JSONObject.NULL)
            .put("message", message ?: JSONObject.NULL)
            .put("ttlHours", ttlHours ?: JSONObject.NULL)
        runCatching { postJson(reportUrl, body) }
            .onFailure { logWarning("Play attempt report failed: ${BillingUtils.sanitizeMessage(it.message)}") }
    }

    /** Posts a JSON body with the user's ID token and returns the HTTP status and response text. */
    private suspend fun postJson(url: String, body: JSONObject): Pair<Int, String> {
        val auth = BillingUtils.currentUserToken()
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            auth.token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            return status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        // Snapshots and clears the request in one locked step, so concurrent callbacks cannot both
        // take it. An OK result with no purchases keeps the request for a later callback.
        val request = synchronized(listenerLock) {
            val current = pendingRequest
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (!purchases.isNullOrEmpty()) {
                    pendingRequest = null
                }
            } else {
                pendingRequest = null
            }
            current
        }
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseEvents.value = purchases
            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                    continue
                }
                if (purchase.products.any { proProductIds.contains(it) }) {
                    val accountId = purchase.accountIdentifiers?.obfuscatedAccountId?.takeUnless { it.isBlank() }
                    // The purchase's own account id wins; the pending request's shop is used only when it doesn't conflict.
                    val shopId = if (accountId == null || request == null || accountId == request.shopId) {
                        // Account s1 with request shop s2 yields null, and nothing is reported. No
                        // account with request shop s2 yields s2, and account s1 with no request
                        // yields s1.
                        accountId ?: request?.shopId?.takeUnless { it.isBlank() }
                    } else {
                        null
                    }
                    if (shopId != null && !shopId.isBlank()) {
                        reportPendingSettlement(shopId, purchase, request?.productId)
                    }
                }
            }
        } else {
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                val shop = if (request != null) request.shopId else "unknown"
                val product = if (request != null) request.productId else "unknown"
                appLogger.logInfo("BillingManager", "Google Play billing cancelled by user for shop=$shop product=$product")
                eventChannel.tryEmit(PurchaseCancelled(request?.shopId, request?.productId))
                return
            }
            val codeName = BillingUtils.responseCodeName(responseCode)
            val reason = BillingUtils.billingErrorMessage(responseCode, billingResult.debugMessage)
            val shop = if (request != null) request.shopId else "unknown"
            val product = if (request != null) request.productId else "unknown"
            appLogger.logError(
                "BillingManager",
                "Google Play billing failed: code=$responseCode ($codeName) shop=$shop product=$product reason=$reason",
                null,
            )
            // Failures are reported only when the request names a shop; the event below is emitted
            // either way.
            if (request != null && !request.shopId.isBlank()) {
                reportPlayAttempt(request.shopId, request.productId, "FAILED", codeName, message = reason)
            }
            eventChannel.tryEmit(PurchaseFailed(responseCode, request?.shopId, request?.productId, codeName, reason))
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Resyncs so that the purchase the user already holds is picked up.
                refreshPurchases()
            }
        }
    }
}
