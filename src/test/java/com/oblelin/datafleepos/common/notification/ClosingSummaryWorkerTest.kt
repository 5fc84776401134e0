/*
 * Runs ClosingSummaryWorker directly, outside WorkManager's scheduler, against the app's own
 * database. A saved session names the shop, and one customer of that shop has a 120.5 credit
 * entry. The worker must succeed and post exactly one notification whose text gives the customer
 * count and the total to two decimals. Cleanup clears the session store and the key-store provider
 * that the test installs.
 */
package com.oblelin.datafleepos.common.notification

import android.app.Notification
import app.repository.offMain
import android.app.NotificationManager
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.activitytasks.AppComponentImpl
import app.license.PurchaseSyncStore
import app.license.getSessionDataStore
import app.model.ShopInfo
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.RetailPosApp
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import java.security.Security
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The evening job that the splash schedules for 21:00: the customers' dues, summed in one notification. */
@RunWith(RobolectricTestRunner::class)
class ClosingSummaryWorkerTest {
    private val app = RuntimeEnvironment.getApplication() as RetailPosApp

    /** The session and the key store stand-in go again, so that later test classes start as they did without them. */
    @After
    fun cleanUp() {
        offMain { app.getSessionDataStore().edit { it.clear() } }
        // The provider is registered by AndroidKeyStoreStandIn.install at the start of the test
        // and stays in the JVM-wide Security list unless removed here.
        Security.removeProvider("AndroidKeyStore")
    }

    @Test
    fun theSummaryTellsHowManyCustomersOweAndHowMuch() {
        AndroidKeyStoreStandIn.install()
        val now = System.currentTimeMillis()
        offMain {
            // The customer and ledger rows below carry the same shop id as this saved shop.
            PurchaseSyncStore(app).saveProduct(ShopInfo("user-dues", "owner@example.com", "shop-dues", "CODE1"))
            AppComponentImpl.customerDao(app.component).insertCustomer(
                CustomerEntity("c1", "shop-dues", "Asha", "9876543210", isActive = true, createdAt = now, updatedAt = now, syncStatus = "SYNCED"))
            AppComponentImpl.customerLedgerDao(app.component).insert(CustomerLedgerEntity("l1", "shop-dues", "c1", null, 120.5, "CREDIT", "", now, "SYNCED"))
        }
        // WorkManager's default factory builds this worker from (Context, WorkerParameters).
        val direct = Executor { it.run() }
        // The executor runs each task on the calling thread, and the progress and foreground
        // updaters throw, so a worker that tried to report progress or go to the foreground would
        // fail the test.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.IO,
            WorkManagerTaskExecutor(direct), app.workManagerConfiguration.workerFactory, { _, _, _ -> error("no progress") },
            { _, _, _ -> error("no foreground") },
        )
        assertEquals(ListenableWorker.Result.success(), offMain { ClosingSummaryWorker(app, params).doWork() })

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // One CREDIT of 120.5 gives one customer and a total of 120.50, the sum shown with two
        // decimals.
        assertEquals("1 customers owe 120.50 in all", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
