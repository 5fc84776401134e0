/*
 * Two suspending routines used by the POS screen and the billing flow. observePosState merges
 * settings, a transformed sales stream, the view model's catalog and cart state, and the
 * activity's connection state. It passes each merged value to PosStateCollector, which renders it
 * onto the supplied views and buttons. reportPlayAttempt normalises and checks a purchase attempt,
 * obtains an ID token, and sends one JSON POST. Every failure along the way becomes false rather
 * than an exception.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.billing.BillingManager
import app.license.MappedFlow
import app.repository.SalesFlowTransform
import app.ui.UiHelper
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class PlayAttemptReportContinuation {

    /** Combines settings, sales, view model and connection state and renders it on the POS screen. */
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun observePosState(
        firstView: View,
        secondView: View,
        thirdView: View,
        fourthView: View,
        firstButton: Button,
        secondButton: Button,
        thirdButton: Button,
        fourthButton: Button,
        statusText: TextView,
        fragment: PosFragment,
        actionButton: MaterialButton,
        uiHelper: UiHelper
    ) {
        // The safe cast yields null instead of throwing when the host activity is not
        // MainActivity.
        val mainActivity = fragment.activity as? MainActivity
        // Without the main activity the connection is reported as absent.
        val connectionState: Flow<Boolean> = mainActivity?.connectionState ?: flowOf(false)
        val settingsFlow = fragment.settingsRepository.observeSettings()
        val salesRepository = fragment.salesRepository
        // mapLatest cancels a transform that is still running when the sales table emits again, so
        // only the newest sales result reaches combine.
        val salesFlow = MappedFlow(salesRepository.salesDao.observeSales(), 1)
            .mapLatest(SalesFlowTransform(null, salesRepository, 0))
        // combine emits only after all five flows have produced a value, then again on any change.
        // collectLatest cancels a render still in progress when a newer combined value arrives.
        combine(
            settingsFlow,
            salesFlow,
            fragment.viewModel.catalogState,
            fragment.viewModel.cartState,
            connectionState,
            PosStateCombiner(null)
        ).collectLatest(
            PosStateCollector(
                firstView, secondView, thirdView, fourthView,
                firstButton, secondButton, thirdButton, fourthButton,
                statusText, fragment, actionButton, null, uiHelper
            )
        )
    }

    /** Posts a Play purchase attempt to the report endpoint; returns whether it was accepted. */
    suspend fun reportPlayAttempt(
        billingManager: BillingManager,
        shopId: String,
        productId: String,
        status: String,
        purchaseToken: String?,
        billingResponseCode: String?,
        orderId: String?,
        failureReason: String?
    ): Boolean {
        // logger may be null, and calls made through logger?. then do nothing. logWarning and
        // logInfo are called on billingManager directly.
        val logger = billingManager.logger
        val shop = shopId.trim()
        val product = productId.trim()
        // Trimming and uppercasing with Locale.US turns " purchased " into "PURCHASED" whatever
        // the device locale, before the allow-list check.
        val normalizedStatus = status.trim().uppercase(Locale.US)
        if (shop.isBlank() || product.isBlank()) {
            logger?.warn("BillingManager", "Skipping reportPlayAttempt due to blank shopId or productId", null)
            return false
        }
        if (!BillingManager.ALLOWED_REPORT_STATUSES.contains(normalizedStatus)) {
            billingManager.logWarning(
                "Blocked disallowed reportPlayAttempt status=$normalizedStatus for shop=$shop product=$product"
            )
            return false
        }
        // runCatching turns an exception from the token provider into a logged false instead of
        // letting it propagate.
        val tokenResult = runCatching { billingManager.idTokenProvider() }
        val tokenError = tokenResult.exceptionOrNull()
        if (tokenError != null) {
            logger?.warn("BillingManager", "Failed to retrieve Firebase ID token for reportPlayAttempt", tokenError)
            return false
        }
        val idToken = tokenResult.getOrThrow().token
        if (idToken == null || idToken.isBlank()) {
            billingManager.logInfo("Skipping reportPlayAttempt ($normalizedStatus): no Firebase ID token available")
            return false
        }
        // Opening the connection, writing the body and reading the status all run inside
        // runCatching, so I/O errors surface as requestError below. The finally block disconnects
        // in both outcomes.
        val reported = runCatching {
            val connection = URL(billingManager.reportEndpointUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Authorization", "Bearer $idToken")
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.doOutput = true
                // Falls back to a fixed package name when reading it throws or gives a blank
                // value.
                val packageName = runCatching { billingManager.context.packageName }.getOrNull()
                    ?.takeUnless { it.isBlank() }
                    ?: "com.example.pos"
                val payload = JSONObject()
                payload.put("shopId", shop)
                payload.put("productId", product)
                payload.put("status", normalizedStatus)
                payload.put("packageName", packageName)
                // Optional fields are sent trimmed and only when not blank. The billing response
                // code is also cut to 64 characters, so a 100-character code is sent as its first
                // 64.
                if (!billingResponseCode.isNullOrBlank()) {
                    payload.put("billingResponseCode", billingResponseCode.trim().take(64))
                }
                if (!purchaseToken.isNullOrBlank()) {
                    payload.put("purchaseToken", purchaseToken.trim())
                }
                if (!orderId.isNullOrBlank()) {
                    payload.put("orderId", orderId.trim())
                }
                if (!failureReason.isNullOrBlank()) {
                    // Tokens are masked before the reason leaves the device.
                    payload.put(
                        "failureReason",
                        BillingManager.redactSecrets(failureReason, listOfNotNull(purchaseToken, idToken))
                    )
                }
                val body = payload.toString()
                // use closes the stream after the UTF-8 bytes are written. Reading responseCode
                // next sends the request and waits for the status.
                connection.outputStream.use {
                    val bytes = body.toByteArray(Charsets.UTF_8)
                    it.write(bytes, 0, bytes.size)
                }
                val responseCode = connection.responseCode
                // The log line carries only the first 8 characters of the token digest, not the
                // token itself.
                val tokenDigest = purchaseToken
                    ?.takeUnless { it.isBlank() }
                    ?.let { BillingManager.tokenDigest(it).take(8) }
                // Any 2xx code, such as 204, counts as accepted. Other codes read the error body,
                // mask tokens in it, log a warning and return false.
                if (responseCode in 200..299) {
                    billingManager.logInfo(
                        "Reported Play status=$normalizedStatus shop=$shop product=$product tokenDigest=" +
                            (tokenDigest ?: "none") + " http=$responseCode"
                    )
                    true
                } else {
                    val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                    val message = "reportPlayAttempt HTTP $responseCode for status=$normalizedStatus shop=$shop product=$product: " +
                        BillingManager.redactSecrets(errorBody, listOfNotNull(purchaseToken, idToken))
                    logger?.warn("BillingManager", message, null)
                    false
                }
            } finally {
                connection.disconnect()
            }
        }
        val requestError = reported.exceptionOrNull()
        if (requestError != null) {
            logger?.warn(
                "BillingManager",
                "reportPlayAttempt request failed cleanly for status=$normalizedStatus shop=$shop",
                requestError
            )
            return false
        }
        // Here reported holds the Boolean from the status check, so getOrThrow cannot throw.
        return reported.getOrThrow()
    }
}
