/*
 * Scans a barcode with the Play services code scanner, retrying once on status 200 and otherwise
 * falling back to BarcodeScannerFragment's in-app camera scanner. scanWithRetry drives the flow.
 * startScan wraps each attempt in a Result and reports task cancellation, while the coroutine is
 * still active, as MlKitException code 201. The error and the elapsed time then decide between
 * giving up and falling back. Failures judged as a cancel end in a failure Result whose message
 * comes from cancelMessage.
 */
package app.scan

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

class BarcodeScanner {

    @JvmName("scanWithRetry") // ScanContinuation (Java) calls it under this name.
    suspend fun scanWithRetry(activity: FragmentActivity): Result<String> {
        // The start time is taken before both attempts, so the retry's 1200 ms wait counts toward
        // the 3000 ms threshold below.
        val startedAt = System.currentTimeMillis()

        val scanResult = runCatching {
            // recoverCatching runs only on failure. Any exception other than MlKitException code
            // 200 is rethrown and skips the retry, and a failure of the second attempt replaces
            // the first.
            startScan(activity).recoverCatching { firstException ->
                // Retry once after a short wait on status 200.
                if (firstException !is MlKitException || firstException.errorCode != 200) {
                    throw firstException
                }
                delay(1200)
                startScan(activity).getOrThrow()
            }.getOrThrow()
        }

        if (scanResult.isSuccess) return scanResult

        val failure = scanResult.exceptionOrNull()
        val elapsed = System.currentTimeMillis() - startedAt
        // A cancellation, or code 201 arriving at least 3000 ms after the start, counts as a user
        // cancel. A 201 after, say, 800 ms, and every other error go to the fallback scanner
        // instead.
        val shouldShowCancelled =
            failure == null ||
                failure is CancellationException ||
                failure is MlKitException &&
                failure.errorCode == 201 &&
                elapsed >= 3000

        if (!shouldShowCancelled) {
            // Fall back to the in-app camera scanner.
            return BarcodeScannerFragment.scan(activity)
        }

        val firstException = failure ?: IllegalStateException("Scan failed.")
        // Walks the cause chain to its deepest throwable, so cancelMessage still recognises a
        // wrapped cancellation or MlKitException.
        val mappedException = generateSequence<Throwable>(firstException) { it.cause }
            .lastOrNull()
            ?: firstException
        return Result.failure(IllegalStateException(cancelMessage(firstException, mappedException)))
    }

    @JvmName("startScan") // ResultContinuation (Java) calls it under this name.
    suspend fun startScan(activity: FragmentActivity): Result<String> = runCatching {
        try {
            val availability = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity)

            if (availability != ConnectionResult.SUCCESS) {
                throw IllegalStateException("Google Play Services is not available. Please type the code in search.")
            }

            val options = GmsBarcodeScannerOptions.Builder()
                .build()

            val scanner = GmsBarcodeScanning.getClient(activity, options)
            val task = scanner.startScan()
            val barcode = task.await()
            // The trimmed rawValue is preferred and the trimmed displayValue is used only when it
            // is blank, so rawValue "  " with displayValue "ABC" returns "ABC".
            val value = barcode.rawValue?.trim().orEmpty()
                .ifBlank { barcode.displayValue?.trim().orEmpty() }

            if (value.isBlank()) {
                throw IllegalStateException("The scanned code was empty. Please try again.")
            }

            value
        } catch (error: CancellationException) {
            // An active Job means the coroutine itself was not cancelled, so the cancellation came
            // from the scanner task and is reported as code 201. A real coroutine cancellation is
            // rethrown and is captured as the failure by the enclosing runCatching.
            if (currentCoroutineContext()[Job]?.isActive == true) {
                throw MlKitException(
                    "Scanner cancelled by Play Services",
                    201
                )
            }
            throw error
        }
    }

    /**
     * Checks in order: a cancellation type on either throwable, then code 201 on either, then
     * "cancel" in either message ignoring case. Only after these does the first exception's error
     * code pick a message, using its own message or a generic text for unlisted codes.
     */
    private fun cancelMessage(
        firstException: Throwable,
        mappedException: Throwable
    ): String {
        if (firstException is CancellationException || mappedException is CancellationException) {
            return "Scan cancelled."
        }

        val firstApiException = firstException as? MlKitException
        val mappedApiException = mappedException as? MlKitException
        if (
            firstApiException?.errorCode == 201 ||
            mappedApiException?.errorCode == 201
        ) {
            return "Scan cancelled."
        }
        if (
            firstException.message?.contains("cancel", ignoreCase = true) == true ||
            firstException.message?.contains("CancellableContinuation", ignoreCase = true) == true ||
            mappedException.message?.contains("cancel", ignoreCase = true) == true ||
            mappedException.message?.contains("CancellableContinuation", ignoreCase = true) == true
        ) {
            return "Scan cancelled."
        }

        return when ((firstException as? MlKitException)?.errorCode) {
            17 ->
                "Scanner setup needs internet once before use."
            101 ->
                "Free up phone storage to finish scanner setup."
            200 ->
                "Scanner is still getting ready. Connect to internet once, or type the code in search."
            201 ->
                "Scan cancelled."
            202 ->
                "Camera permission is blocked for Google Play services. Allow it in phone settings, or type the code in search."
            205,
            206 ->
                "Camera scanner could not start. Type the code in search and try scanning again later."
            207 ->
                "Update Google Play services to use camera scanning."
            204 ->
                "Scanner is already open."
            else -> firstException.message
                ?: "Unable to scan right now. Type the code in search."
        }
    }
}
