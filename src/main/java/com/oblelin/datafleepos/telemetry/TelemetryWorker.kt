/*
 * Runs only after the privacy policy has been accepted. If the input data marks the run as
 * offline (MainActivity.onStop enqueues such a run), it marks the shop's merchant record offline
 * through the auth repository; otherwise it uploads collected telemetry.
 */
package com.oblelin.datafleepos.telemetry

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.telemetry.TelemetryEntryPoint
import dagger.hilt.android.EntryPointAccessors

class TelemetryWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * The dependencies are resolved lazily through the Hilt entry point because this worker is
     * constructed without injection. The first access happens inside doWork, after the privacy
     * check.
     */
    private val dependencies by lazy {
        EntryPointAccessors.fromApplication(applicationContext, TelemetryEntryPoint::class.java)
    }

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("privacy_policy_accepted", false)) return Result.success()
        val isOffline = inputData.getBoolean("is_offline", false)
        if (!isOffline) {
            val collector = dependencies.telemetryCollector()
            // An upload failure maps to retry, so WorkManager runs the work again later. An upload
            // success or the offline branch ends the work.
            return collector.collectAndUpload(false).fold(
                onSuccess = { Result.success() },
                onFailure = { Result.retry() }
            )
        } else {
            dependencies.authRepository().markMerchantOffline()
            return Result.success()
        }
    }
}
