/*
 * Wires the app's repositories and sync manager by hand for Robolectric tests. Each shop gets its
 * own Room database file and a saved signed-in session. Kotlin runs the property initialisers and
 * init blocks in textual order. So Firebase and WorkManager are set up first, then the database
 * and the plain repositories. Next the session is saved, and only then are salesRepository and
 * syncManager built, while the pieces used by some tests only are lazy. The top-level helpers poll
 * against a deadline and idle the main looper between checks, so work posted to the looper can
 * finish while the test thread waits.
 */
package app.repository

import analytics.AnalyticsLogger
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import app.backup.BackupScheduler
import app.billing.BillingManager
import app.billing.PlayPurchaseReconciler
import app.currency.ConnectivityObserver
import app.currency.NetworkMonitor
import app.database.LazyEncryptedOpenHelper
import app.device.FeatureDetector
import app.language.LanguageManager
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.menu.PaymentUtils
import app.menu.SystemClock2
import app.merchant.MerchantVerificationClient
import app.messaging.fcm.DeviceIdentifier
import app.model.ShopInfo
import app.remote.CategoryRemoteRepository
import app.remote.CustomerLedgerRemoteSource
import app.remote.CustomerRemoteSource
import app.remote.FirestoreSaleSource
import app.remote.GlobalProductCatalog
import app.remote.MerchantRepository
import app.remote.ProductRemoteSource
import app.remote.PurchaseRemoteSource
import app.remote.RemoteShopFetcher
import app.remote.ShopRepository
import app.remote.ShopSettingsRepository
import app.remote.StockMovementRepository
import app.remote.TelemetryRepository
import app.storage2.ShopImageUploader
import app.alerts.OrderNotifier
import app.settings.RemoteChangeApplier
import app.sync.CategorySyncer
import app.sync.RealtimeSyncManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.telemetry.TelemetryCollector
import app.telemetry.TelemetryScheduler
import app.transfer.SessionManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture

/**
 * Test helper: builds the repositories and the sync manager as the app's graph
 * (app/activitytasks/SwitchingProvider) wires them, over a fresh app database and the
 * in-process Firebase stand-ins, with a signed-in session for [shopId].
 */
class RepositoryGraph(val shopId: String) {
    val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs before the database and workManager initialisers below it. Both set-ups are guarded
     * because several graphs may be built in one process, and a second initialisation of either
     * would throw.
     */
    init {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:test").setProjectId("pos-test").setApiKey("test").build())
        }
        if (!WorkManager.isInitialized()) {
            // The executor runs each task at once on the thread that hands it over, so scheduled
            // work runs inline.
            WorkManager.initialize(context, Configuration.Builder().setExecutor { it.run() }.build())
        }
    }

    /**
     * Each shop id gets its own database file. allowMainThreadQueries lets tests call DAOs from
     * runBlocking on the test thread without Room refusing.
     */
    val database: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "graph-$shopId.db")
        .openHelperFactory { config -> LazyEncryptedOpenHelper(config, {}, { ByteArray(32) }) }
        .allowMainThreadQueries()
        .build()
    val workManager = WorkManager.getInstance(context)
    val logger = AppLogger()
    /**
     * This one scope is shared by SessionManager, the license reconciler, SalesRepository and
     * ProductRepository.
     */
    val scope = PaymentUtils.createScope("ApplicationScope", Dispatchers.Default)
    val purchaseSyncStore = PurchaseSyncStore(context)
    val networkMonitor = NetworkMonitor(context)
    val syncScheduler = SyncScheduler(workManager, SessionManager(purchaseSyncStore, scope))
    val analytics = AnalyticsLogger(FirebaseAnalytics.getInstance(context), logger)
    val shopRepository = ShopRepository(context)
    val merchantRepository = MerchantRepository(context)
    val telemetryRepository = TelemetryRepository(context)
    val licenseStore = app.license.LicenseRepository(context)
    /**
     * Both are lateinit because they are assigned in the second init block, after the session
     * save.
     */
    lateinit var salesRepository: SalesRepository
    lateinit var syncManager: SyncManager

    /**
     * Each dagger.Lazy argument throws if it is ever resolved, so any test path that reaches them
     * fails loudly.
     */
    val authRepository: AuthRepository = AuthRepository(
        app.auth2.AuthRepository(context), purchaseSyncStore, networkMonitor, database, ConnectivityObserver(),
        syncScheduler, TelemetryScheduler(workManager), BackupScheduler(workManager), workManager, logger,
        shopRepository, telemetryRepository, merchantRepository, MerchantVerificationClient(context), licenseStore,
        dagger.Lazy { error("not used by these tests") }, analytics, DeviceIdentifier(context, logger),
        dagger.Lazy { error("not used by these tests") },
    )
    val settingsManager = SettingsManager(
        database, database.settingsDao(), authRepository, syncScheduler, LanguageManager(context),
        shopRepository, merchantRepository, context, purchaseSyncStore,
    )
    /**
     * Tests read the sync queue through this repository's getPendingItems.
     */
    val saleSyncRepository = SaleSyncRepository(database.syncQueueDao(), authRepository)
    val featureDetector = FeatureDetector(context)
    /**
     * One fetcher and one billing manager are shared by LicenseRepository and its reconciler.
     */
    val licenseRepository = run {
        val fetcher = RemoteShopFetcher(context)
        val billing = BillingManager(context, logger)
        LicenseRepository(
            licenseStore, fetcher, networkMonitor, billing, purchaseSyncStore,
            PlayPurchaseReconciler(billing, fetcher, licenseStore, networkMonitor, SystemClock2(), logger, scope),
        )
    }

    init {
        // Saved off the main thread while the main looper runs what is posted to it, so that the set-up
        // never blocks the looper; a save that does not end fails the test after 30 s instead of hanging.
        val saving = CompletableFuture.runAsync {
            runBlocking { purchaseSyncStore.saveProduct(ShopInfo("user-$shopId", "owner@example.com", shopId, "CODE1")) }
        }
        // The loop keeps idling the main looper until the save's future is done. It sleeps 5 ms
        // between rounds.
        val deadline = System.currentTimeMillis() + 30_000
        while (!saving.isDone) {
            check(System.currentTimeMillis() < deadline) { "the session save did not finish" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // get() rethrows a failed save, wrapped in an ExecutionException, instead of letting the
        // set-up continue.
        saving.get()
        // Built only once the saved session is in place.
        salesRepository = SalesRepository(
            database, database.productDao(), database.saleDao(), database.saleItemDao(), database.salePaymentDao(),
            database.stockMovementDao(), database.customerLedgerDao(), authRepository, settingsManager,
            InventoryRepository(), syncScheduler, analytics, logger, purchaseSyncStore, scope,
        )
        // The two !! throw a NullPointerException if either DAO getter returns null.
        syncManager = SyncManager(
            context, database, authRepository, licenseRepository, saleSyncRepository,
            database.productDao(), database.saleDao(), database.saleItemDao(), database.salePaymentDao(),
            database.settingsDao(), database.stockMovementDao(), database.customerDao(), database.customerLedgerDao(),
            ProductRemoteSource(context), FirestoreSaleSource(context), ShopSettingsRepository(context),
            StockMovementRepository(context), CustomerRemoteSource(context), CustomerLedgerRemoteSource(context),
            ShopImageUploader(context), analytics, logger,
            SystemLogRepository(authRepository, saleSyncRepository, database.printerHealthDao()!!, settingsManager, database.systemLogDao()!!, featureDetector),
            TelemetryCollector(authRepository, database.productDao(), database.saleDao(), database.customerLedgerDao(), database.settingsDao(), featureDetector, telemetryRepository),
            purchaseSyncStore, database.categoryDao(), CategoryRemoteRepository(context),
            CategorySyncer(database, database.categoryDao()), database.purchaseDao(), PurchaseRemoteSource(context),
        )
    }

    /**
     * Built only on first access, so tests that never touch realtime sync do not create it.
     */
    val realtimeSyncManager: RealtimeSyncManager by lazy {
        RealtimeSyncManager(
            context, database, authRepository, licenseRepository, database.productDao(), database.saleDao(),
            database.saleItemDao(), database.settingsDao(), database.stockMovementDao(), database.customerDao(),
            database.customerLedgerDao(), logger, OrderNotifier(context),
            RemoteChangeApplier(
                context, database, database.productDao(), database.settingsDao(), ProductRemoteSource(context),
                StockMovementRepository(context), ShopSettingsRepository(context), LanguageManager(context), syncScheduler, logger,
            ),
            purchaseSyncStore, database.categoryDao(), CategorySyncer(database, database.categoryDao()), database.purchaseDao(),
        )
    }

    /** The product jobs' repositories, over an empty in-memory global catalogue; built on first use. */
    val masterProductDao by lazy {
        // A fresh in-memory database; close() does not close it.
        Room.inMemoryDatabaseBuilder(context, MasterCatalogDatabase::class.java).allowMainThreadQueries().build().masterProductDao()
    }
    val globalCatalog by lazy { GlobalCatalogSyncer(masterProductDao, GlobalProductCatalog(null)) }
    val productRepository by lazy {
        // The dagger.Lazy defers building globalCatalog, and with it the master catalogue, until
        // ProductRepository first asks for it.
        ProductRepository(context, database, database.productDao(), authRepository, syncScheduler, logger, dagger.Lazy { globalCatalog }, scope)
    }
    val dataExporter by lazy {
        DataExporter(
            authRepository, database.productDao(), database.saleDao(), database.saleItemDao(), database.stockMovementDao(), database.customerDao(),
            database.customerLedgerDao(), database.settingsDao(), database.salePaymentDao(), database.expenseDao(), database.cashShiftDao(),
            database.categoryDao(), database.purchaseDao(),
        )
    }

    /**
     * With Unconfined, a launched collector runs on the calling thread up to its first suspension.
     * So collection is already under way when collect() returns.
     */
    private val collectors = CoroutineScope(Dispatchers.Unconfined)

    /** Everything [flow] emits from now until [close], in order. */
    fun <T> collect(flow: Flow<T>): List<T> =
        Collections.synchronizedList(mutableListOf<T>()).also { out -> collectors.launch { flow.collect { out += it } } }

    fun close() {
        // Collectors are cancelled before the database closes, so none keeps reading a closed
        // database.
        collectors.cancel()
        database.close()
    }
}

/**
 * Runs the main looper (view model work; with [step], also moves its clock that far each turn, e.g. past a
 * search delay) until [value] gives a result; fails after 10 s.
 */
fun <T : Any> awaitOnMainLooper(step: Duration? = null, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        // idleFor moves the looper clock by step and runs whatever falls due. For example, a 300
        // ms step advances 300 ms of looper time on every round.
        if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        // The first non-null value ends the wait and is returned.
        value()?.let { return it }
        Thread.sleep(10)
    }
    error("timed out")
}

/** Runs [block] off the main thread while the main looper runs what is posted to it (DataStore, Room); fails after 30 s. */
fun <T> offMain(block: suspend () -> T): T {
    // supplyAsync runs the block on the common ForkJoinPool, off the main thread.
    val job = CompletableFuture.supplyAsync { runBlocking { block() } }
    val deadline = System.currentTimeMillis() + 30_000
    while (!job.isDone) {
        check(System.currentTimeMillis() < deadline) { "the call did not finish" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // get() returns the block's value, or throws an ExecutionException wrapping its failure.
    return job.get()
}

/**
 * Starts MainActivity for a shop signed in as [shopId] (the key store stand-in installed, the session saved) and
 * lets its first screens hand over, as on a device; returns the activity and its nav host.
 */
fun startSignedIn(shopId: String): Pair<MainActivity, NavHostFragment> {
    AndroidKeyStoreStandIn.install()
    // The session is saved before the activity is built, so the activity starts with it already
    // stored.
    offMain { PurchaseSyncStore(RuntimeEnvironment.getApplication()).saveProduct(ShopInfo("user-$shopId", "owner@example.com", shopId, "CODE1")) }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Runs 32 rounds of 50 ms real sleep and 250 ms of looper time. That is about 1.6 s of waiting
    // and 8 s of looper time.
    repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
    // The cast throws if the nav_host_fragment id holds no NavHostFragment.
    return activity to activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
}

/** The first view in [view]'s tree that [match] accepts. */
fun findView(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
    else -> null
}

/** The first text view in [view]'s tree that shows [text]. */
fun findText(view: View, text: String): View? = findView(view) { it is TextView && it.text.toString() == text }
