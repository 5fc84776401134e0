/*
 * Runs SyncQueueWorker as the app's own worker factory builds it and checks that a product saved
 * through the product repository ends up as a Firestore document. First the device is made online
 * and the privacy policy is marked accepted. A user is then created through FirebaseAuth, the shop
 * is saved as the session and given an unexpired trial licence, and the product is saved. The
 * worker then runs once in place, and the document is read back.
 */
package com.oblelin.datafleepos.sync

import android.content.Context
import app.repository.offMain
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.license.LicenseRepository
import app.license.PurchaseSyncStore
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopInfo
import app.model.ShopLicense
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.RetailPosApp
import java.security.Security
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The sync-queue job as the app wires it: a product saved locally reaches the store through SyncQueueWorker. */
@RunWith(RobolectricTestRunner::class)
class SyncQueueWorkerTest {
    /** The key store stand-in goes again, so that later test classes start as they did without it. */
    @After
    fun removeKeyStore() {
        Security.removeProvider("AndroidKeyStore")
    }

    @Test
    fun aSavedProductReachesTheStoreThroughTheWorkerTheAppsFactoryMakes() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication() as RetailPosApp
        val shop = "shop-worker"
        // The device is online.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // A capabilities object with INTERNET is attached to whatever network is currently active.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        // commit writes synchronously, so the flag is stored before anything later reads these
        // prefs.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_policy_accepted", true).commit()
        val product = offMain {
            val user = FirebaseAuth.getInstance().createUserWithEmailAndPassword("worker@example.com", "secret-1").await().user!!
            // The new user's uid ties the saved shop to the account just created.
            PurchaseSyncStore(app).saveProduct(ShopInfo(user.uid, "worker@example.com", shop, "CODE1"))
            // The shop is in its trial, which includes cloud sync.
            val now = System.currentTimeMillis()
            // The trial runs from now for 86 400 000 ms, one day, so it is unexpired while the
            // test runs.
            LicenseRepository(app).saveLicense(ShopLicense(
                shopId = shop, status = LicenseStatus.TRIAL_ACTIVE, trialStartedAt = now, expiryDate = now + 86_400_000L,
                plan = LicenseSource.PREMIUM_LOCAL, features = emptyMap(), planName = "", lastCheckedAt = now,
            ))
            // The returned product's id gives the document path below; 25.0 is the price checked
            // at the end.
            app.component.productRepositoryProvider.get().saveProduct(null, "Masala Tea", "MT", "8901", 25.0, 18.0, 5.0, "UNIT")
        }

        val factory = app.workManagerConfiguration.workerFactory
        val direct = Executor { it.run() }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.IO,
            WorkManagerTaskExecutor(direct), factory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        // Created by class name through the app's factory, so the worker gets the dependencies the
        // app wires; the cast fails if that factory returns another type.
        val worker = factory.createWorker(app, SyncQueueWorker::class.java.name, params) as SyncQueueWorker
        assertEquals(ListenableWorker.Result.success(), offMain { worker.doWork() })

        // Read back from shops/<shop>/products/<id>, the path the saved product is expected to
        // reach.
        val doc = offMain { FirebaseFirestore.getInstance().document("shops/$shop/products/${product.id}").get().await() }
        assertEquals("Masala Tea", doc.getString("name"))
        assertEquals(25.0, doc.getDouble("price")!!, 0.001)
    }
}
