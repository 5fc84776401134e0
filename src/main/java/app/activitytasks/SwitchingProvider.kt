/*
 * Builds the objects of a dependency-injection graph: each SwitchingProvider holds one integer id,
 * and get() switches on that id to construct one object. Each constructor argument comes from the
 * component's other providers, its DAO accessors or the application context. Control therefore
 * recurses through the component: asking for AuthRepository makes the component resolve
 * preferences, the database, schedulers and more, and each of these may come back into this same
 * switch under another id. The only state is the component reference and the id, and nothing is
 * cached here, so whether an instance is reused depends on how the component wraps each provider.
 * Cycles between bindings are broken with DoubleCheck.lazy, which holds back the inner get() until
 * first use.
 */
package app.activitytasks

import android.os.Looper
import android.util.Log

import androidx.room.Room
import androidx.work.WorkManager

import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider

import app.alerts.ClosingSummaryScheduler
import app.alerts.OrderNotifier
import analytics.AnalyticsLogger
import app.backup.BackupScheduler
import app.billing.BillingManager
import app.billing.PlayPurchaseReconciler
import app.database.DatabaseKeyManager
import app.database.DatabaseProvider
import app.database.OpenHelperFactory
import app.database.SchemaMigrations
import app.messaging.fcm.DeviceIdentifier
import app.storage.ProductDraftStore
import app.storage.OnboardingTourPrefs
import app.device.FeatureDetector
import app.catalog.CatalogMemory
import imaging.ImageProcessor
import app.install.InstallSourceChecker
import app.language.LanguageManager
import app.logging.AppLogger
import app.merchant.MerchantVerificationClient
import app.currency.ConnectivityObserver
import app.currency.NetworkMonitor
import app.printer.PrinterManager
import app.printer.PrinterSessionManager
import app.remote.CategoryRemoteRepository
import app.remote.CustomerLedgerRemoteSource
import app.remote.CustomerRemoteSource
import app.remote.FirebaseReadinessChecker
import app.remote.FirestoreAccess
import app.remote.FirestoreSaleSource
import app.remote.GlobalProductCatalog
import app.remote.MerchantRepository
import app.remote.ProductRemoteSource
import app.remote.PurchaseRemoteSource
import app.pos.ui.ReceiptFormatter
import app.remote.RemoteAppConfigSource
import app.remote.PasswordResetDialogListener
import app.remote.TableOrdersRemote
import app.remote.RemoteShopFetcher
import app.remote.ShopRepository
import app.remote.ShopSettingsRepository
import app.remote.StockMovementRepository
import app.remote.SupportRequestRepository
import app.remote.TelemetryRepository
import app.repository.AuthRepository
import app.repository.BackupManager
import app.repository.BackupRestorer
import app.repository.ShiftRepository
import app.repository.CategoryRepository
import app.repository.CustomerManager
import app.repository.SalesForecaster
import app.repository.DataExporter
import app.repository.DuesRecoveryRepository
import app.repository.ExpenseService
import app.repository.InventoryRepository
import app.repository.LicenseRepository
import app.repository.GlobalCatalogSyncer
import app.repository.NotificationRepository
import app.repository.AppContainer
import app.repository.ProductRepository
import app.repository.PurchaseRepository
import app.repository.SalesRepository2
import app.repository.SalesRepository
import app.repository.SettingsManager
import app.repository.SaleSyncRepository
import app.repository.SystemLogRepository
import app.scan.BarcodeScanner
import app.scan.ScanBuffer
import app.transfer.SessionExpiryMonitor
import app.transfer.SessionManager
import app.settings.RemoteChangeApplier
import app.context.ContextHolder
import app.speech2.SpeechAnnouncer
import app.storage2.ShopImageUploader
import app.storage2.SupportAttachmentUploader
import app.license.PurchaseSyncStore
import app.sync.CategorySyncer
import app.sync.RealtimeSyncManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.telemetry.TelemetryCollector
import app.telemetry.TelemetryScheduler
import app.update.InAppUpdater
import app.update.HostedUpdateManager
import app.update.InstalledVersionReader
import app.update.UpdateStatusHolder
import app.menu.SystemClock2
import app.menu.PaymentUtils

import kotlinx.coroutines.Dispatchers

// Builds the binding selected by providerId from the component's providers.
class SwitchingProvider<T>(
    val component: AppComponentImpl,
    val providerId: Int,
) : Provider<T> {
    /**
     * Constructs a new object for providerId on every call. The result is cast to T without a
     * check. Because T is erased at runtime, an id paired with the wrong T when the provider was
     * created is not caught here; it fails later with ClassCastException where the caller uses the
     * value. Ids outside 0..98 reach the else branch and throw AssertionError carrying the id,
     * which means the component handed out an id this switch has no case for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        // Copies the property into a local so every branch reads one reference; the behavior is
        // the same as reading the property directly.
        val component = component
        return when (providerId) {
            // Ids 0 and 40 both build the workers' assisted factory from this provider and a second
            // index argument, 0 here (ImagePrefetchWorker) and 1 at id 40 (SyncQueueWorker).
            0 -> WorkerFactories(this, 0)
            1 -> {
                // The application context comes from Hilt's ApplicationContextModule; the same
                // call is repeated throughout this switch wherever a constructor needs a Context.
                val context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // Fetched once into a local so the preload below and both lambdas passed to the
                // open helper factory use this same instance.
                val databaseEncryptionManager = component.databaseEncryptionManagerProvider.get()
                val currentThread = Thread.currentThread()
                // runCatching covers the main-thread test. Outside a real Android runtime, such as
                // a plain JVM unit test, getMainLooper can throw, and the safe call covers a null
                // looper. In either case isMainThread becomes false, so the key below is loaded
                // on the calling thread.
                val isMainThread = runCatching {
                    Looper.getMainLooper()?.thread == currentThread
                }.getOrDefault(false)
                // Logging is wrapped as well, so if Log.i throws, the exception is swallowed and
                // the database is still built.
                runCatching {
                    Log.i(
                        "DatabaseModule",
                        "provideAppDatabase invoked on thread '${currentThread.name}' (id=${currentThread.id}, isMainThread=$isMainThread)"
                    )
                }
                // Key loading may block, so it is only started here off the main thread
                if (!isMainThread) {
                    // Runs synchronously before the builder is set up. When it is skipped on the
                    // main thread, the key is only requested when the open helper asks for it.
                    databaseEncryptionManager.getPassphrase()
                }
                // build() does not open the file. Room opens the database on first access, and the
                // open helper factory receives the readiness check (kind 1) and the database key
                // (kind 2) as providers, so they run whenever the factory calls them rather than
                // here. SchemaMigrations.MIGRATIONS is spread into the varargs parameter, and
                // CALLBACK is registered for Room's create and open events.
                Room.databaseBuilder(context, AppDatabase::class.java, "retail_pos.db")
                    .openHelperFactory(
                        OpenHelperFactory(
                            DatabaseProvider(databaseEncryptionManager, 1),
                            DatabaseProvider(databaseEncryptionManager, 2)
                        )
                    )
                    .addMigrations(*SchemaMigrations.MIGRATIONS)
                    .addCallback(AppDatabase.CALLBACK)
                    .build()
            }
            // Takes the context and whatever the logger provider returns; the database binding
            // above pulls this object through databaseKeyManagerProvider.
            2 -> DatabaseKeyManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.loggerProvider.get()
                )
            // AppLogger needs no dependencies.
            3 -> AppLogger()
            // The widest consumer in this switch. Two arguments are DoubleCheck.lazy wrappers:
            // ProductRepository and RealtimeSyncManager, as built at ids 20 and 27, each call
            // authRepositoryProvider.get() in their own constructors. Resolving them eagerly here
            // would re-enter AuthRepository construction before it returned. The Lazy holds back
            // their get() until AuthRepository first calls Lazy.get(), then keeps that one result
            // for later calls. All other arguments are resolved now, in argument order.
            4 -> AuthRepository(
                    component.securePreferencesProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    component.networkMonitorProvider.get(),
                    component.appDatabaseProvider.get(),
                    component.connectivityObserverProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.telemetrySchedulerProvider.get(),
                    component.backupSchedulerProvider.get(),
                    component.workManagerProvider.get(),
                    component.loggerProvider.get(),
                    component.shopRepositoryProvider.get(),
                    component.telemetryRepositoryProvider.get(),
                    component.merchantRepositoryProvider.get(),
                    component.merchantVerificationClientProvider.get(),
                    component.licenseStoreProvider.get(),
                    DoubleCheck.lazy(component.productRepositoryProvider),
                    component.analyticsLoggerProvider.get(),
                    component.deviceIdentifierProvider.get(),
                    DoubleCheck.lazy(component.realtimeSyncManagerProvider)
                )
            // Ids 5 through 7 take only the application context.
            5 -> app.auth2.AuthRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            6 -> PurchaseSyncStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            7 -> NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            8 -> ConnectivityObserver()
            // Resolving this pulls a chain: WorkManager, then SessionManager, which in turn
            // resolves the purchase sync store and the application scope.
            9 -> SyncScheduler(component.workManagerProvider.get(), component.sessionManagerProvider.get())
            // WorkManager.getInstance returns the process-wide WorkManager, so repeated calls give
            // the same object even though this switch does not cache it. It throws
            // IllegalStateException if WorkManager was never initialized and on-demand
            // initialization is not configured.
            10 -> WorkManager.getInstance(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                )
            // SessionManager receives the application scope from id 12's provider along with the
            // purchase sync store.
            11 -> SessionManager(component.purchaseSyncStoreProvider.get(), component.applicationScopeProvider.get())
            // The scope is given a name and Dispatchers.Default. SessionManager,
            // ProductRepository, PlayPurchaseReconciler and SalesRepository all receive it through
            // applicationScopeProvider.
            12 -> PaymentUtils.createScope("ApplicationScope", Dispatchers.Default)
            // TelemetryScheduler and BackupScheduler each depend only on WorkManager.
            13 -> TelemetryScheduler(component.workManagerProvider.get())
            14 -> BackupScheduler(component.workManagerProvider.get())
            15 -> ShopRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            16 -> TelemetryRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            17 -> MerchantRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            18 -> MerchantVerificationClient(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            19 -> app.license.LicenseRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // Resolves authRepositoryProvider eagerly, which is why AuthRepository takes this
            // repository lazily. GlobalCatalogSyncer is wrapped in DoubleCheck.lazy here. As a
            // result, the master catalog database at id 22, including its copy from assets, is not
            // built until ProductRepository first calls get() on that Lazy.
            20 -> ProductRepository(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.authRepositoryProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.loggerProvider.get(),
                    DoubleCheck.lazy(component.masterCatalogRepositoryProvider),
                    component.applicationScopeProvider.get()
                )
            21 -> {
                // The DAO is read from the master catalog database. If masterProductDao() returns
                // null, the check throws NullPointerException before the repository is
                // constructed.
                val masterCatalogDatabase = component.masterCatalogDatabaseProvider.get()
                val masterProductDao = masterCatalogDatabase.masterProductDao()
                Preconditions.checkNotNullFromProvides(masterProductDao)
                GlobalCatalogSyncer(masterProductDao, component.globalProductCatalogProvider.get())
            }
            // createFromAsset makes Room copy master_catalog.db from the app's assets when the
            // database file is first created. fallbackToDestructiveMigration lets Room drop and
            // recreate the tables when no migration covers a version change, instead of throwing.
            22 -> Room.databaseBuilder(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    MasterCatalogDatabase::class.java,
                    "master_catalog.db"
                )
                    .createFromAsset("master_catalog.db")
                    .fallbackToDestructiveMigration()
                    .build()
            23 -> GlobalProductCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            24 -> AnalyticsLogger(component.firebaseAnalyticsProvider.get(), component.loggerProvider.get())
            // FirebaseAnalytics.getInstance returns the app-wide analytics instance, which
            // AnalyticsLogger at id 24 receives through firebaseAnalyticsProvider.
            25 -> FirebaseAnalytics.getInstance(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                )
            // Takes the context and the logger.
            26 -> DeviceIdentifier(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.loggerProvider.get()
                )
            // Resolves authRepositoryProvider and licenseRepositoryProvider eagerly. Its cycle
            // with AuthRepository is broken on AuthRepository's side, which takes this manager
            // through DoubleCheck.lazy. The nine DAOs are read from the component in constructor
            // order, followed by the notifier, change applier, category syncer and purchase DAO.
            27 -> RealtimeSyncManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.appDatabaseProvider.get(),
                    component.authRepositoryProvider.get(),
                    component.licenseRepositoryProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.saleDao(),
                    AppComponentImpl.saleItemDao(component),
                    AppComponentImpl.settingsDao(component),
                    AppComponentImpl.stockMovementDao(component),
                    AppComponentImpl.customerDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    component.loggerProvider.get(),
                    component.orderNotifierProvider.get(),
                    component.remoteChangeApplierProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    AppComponentImpl.categoryDao(component),
                    component.categorySyncerProvider.get(),
                    AppComponentImpl.purchaseDao(component)
                )
            // LicenseRepository and PlayPurchaseReconciler at id 31 share the billing manager,
            // remote shop fetcher, license store and network monitor providers. LicenseRepository
            // also takes the reconciler itself, so building it resolves that binding too.
            28 -> LicenseRepository(
                    component.licenseStoreProvider.get(),
                    component.remoteShopFetcherProvider.get(),
                    component.networkMonitorProvider.get(),
                    component.billingManagerProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    component.playPurchaseReconcilerProvider.get()
                )
            29 -> RemoteShopFetcher(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // Takes the context and the logger.
            30 -> BillingManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.loggerProvider.get()
                )
            // Takes the clock binding and the application scope in addition to billing, shop and
            // license state.
            31 -> PlayPurchaseReconciler(
                    component.billingManagerProvider.get(),
                    component.remoteShopFetcherProvider.get(),
                    component.licenseStoreProvider.get(),
                    component.networkMonitorProvider.get(),
                    component.clockProvider.get(),
                    component.loggerProvider.get(),
                    component.applicationScopeProvider.get()
                )
            32 -> SystemClock2()
            33 -> OrderNotifier(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // RemoteChangeApplier combines the database, the product and settings DAOs, three
            // remote repositories, the language manager and the sync scheduler. Every argument is
            // resolved before construction.
            34 -> RemoteChangeApplier(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.productDao(component),
                    AppComponentImpl.settingsDao(component),
                    component.productRemoteSourceProvider.get(),
                    component.stockMovementRepositoryProvider.get(),
                    component.shopSettingsRepositoryProvider.get(),
                    component.languageManagerProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.loggerProvider.get()
                )
            35 -> ProductRemoteSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            36 -> StockMovementRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            37 -> ShopSettingsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            38 -> LanguageManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // CategorySyncer takes the database and the category DAO. Both sync managers receive
            // it through categorySyncerProvider.
            39 -> CategorySyncer(component.appDatabaseProvider.get(), AppComponentImpl.categoryDao(component))
            // The second worker factory binding; it matches id 0 except that it passes index 1.
            40 -> WorkerFactories(this, 1)
            // SyncManager is the largest binding. It takes every DAO involved in sync plus a
            // remote source or repository for each entity kind. All arguments are resolved eagerly
            // in order, so building it also resolves AuthRepository, LicenseRepository,
            // SyncQueueRepository, SystemLogRepository and TelemetryCollector through their
            // providers.
            41 -> SyncManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.appDatabaseProvider.get(),
                    component.authRepositoryProvider.get(),
                    component.licenseRepositoryProvider.get(),
                    component.syncQueueRepositoryProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.saleDao(),
                    AppComponentImpl.saleItemDao(component),
                    AppComponentImpl.salePaymentDao(component),
                    AppComponentImpl.settingsDao(component),
                    AppComponentImpl.stockMovementDao(component),
                    AppComponentImpl.customerDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    component.productRemoteSourceProvider.get(),
                    component.firestoreSaleSourceProvider.get(),
                    component.shopSettingsRepositoryProvider.get(),
                    component.stockMovementRepositoryProvider.get(),
                    component.customerRemoteSourceProvider.get(),
                    component.customerLedgerRemoteSourceProvider.get(),
                    component.shopImageUploaderProvider.get(),
                    component.analyticsLoggerProvider.get(),
                    component.loggerProvider.get(),
                    component.systemLogRepositoryProvider.get(),
                    component.telemetryCollectorProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    AppComponentImpl.categoryDao(component),
                    component.categoryRemoteRepositoryProvider.get(),
                    component.categorySyncerProvider.get(),
                    AppComponentImpl.purchaseDao(component),
                    component.purchaseRemoteSourceProvider.get()
                )
            // Takes the sync queue DAO and AuthRepository. PurchaseRepository at id 86 reads the
            // same DAO directly instead of going through this repository.
            42 -> SaleSyncRepository(
                    AppComponentImpl.syncQueueDao(component),
                    component.authRepositoryProvider.get()
                )
            43 -> FirestoreSaleSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            44 -> CustomerRemoteSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            45 -> CustomerLedgerRemoteSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            46 -> ShopImageUploader(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // Dependencies are read into locals in constructor order. Each DAO taken from the
            // database is checked for null right after it is read, so a null DAO fails before any
            // later provider is touched.
            47 -> {
                val authRepository = component.authRepositoryProvider.get()
                val syncQueueRepository = component.syncQueueRepositoryProvider.get()
                val printerHealthDao = component.appDatabaseProvider.get().printerHealthDao()
                Preconditions.checkNotNullFromProvides(printerHealthDao)
                val settingsRepository = component.settingsRepositoryProvider.get()
                val systemLogDao = component.appDatabaseProvider.get().systemLogDao()
                Preconditions.checkNotNullFromProvides(systemLogDao)
                val featureDetector = component.featureDetectorProvider.get()
                SystemLogRepository(
                    authRepository,
                    syncQueueRepository,
                    printerHealthDao,
                    settingsRepository,
                    systemLogDao,
                    featureDetector
                )
            }
            // SettingsManager draws on the database, the settings DAO, auth, sync scheduling,
            // language, shop and merchant repositories, the context and the purchase sync store.
            48 -> SettingsManager(
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.settingsDao(component),
                    component.authRepositoryProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.languageManagerProvider.get(),
                    component.shopRepositoryProvider.get(),
                    component.merchantRepositoryProvider.get(),
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.purchaseSyncStoreProvider.get()
                )
            49 -> FeatureDetector(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // TelemetryCollector reads the product, sale, customer ledger and settings DAOs and
            // sends its results through the telemetry repository; SyncManager receives it through
            // telemetryCollectorProvider.
            50 -> TelemetryCollector(
                    component.authRepositoryProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.saleDao(),
                    AppComponentImpl.customerLedgerDao(component),
                    AppComponentImpl.settingsDao(component),
                    component.featureDetectorProvider.get(),
                    component.telemetryRepositoryProvider.get()
                )
            51 -> CategoryRemoteRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            52 -> PurchaseRemoteSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // SalesRepository takes the six sale-related DAOs first, then the repositories, the
            // sync scheduler, analytics, the logger, the purchase sync store and the application
            // scope.
            53 -> SalesRepository(
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.saleDao(),
                    AppComponentImpl.saleItemDao(component),
                    AppComponentImpl.salePaymentDao(component),
                    AppComponentImpl.stockMovementDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    component.authRepositoryProvider.get(),
                    component.settingsRepositoryProvider.get(),
                    component.inventoryRepositoryProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.analyticsLoggerProvider.get(),
                    component.loggerProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    component.applicationScopeProvider.get()
                )
            // InventoryRepository takes no dependencies; SalesRepository receives it through
            // inventoryRepositoryProvider.
            54 -> InventoryRepository()
            // BackupManager takes the DataExporter built at id 56 and the system log repository
            // from id 47's binding, along with the context and auth.
            55 -> BackupManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.authRepositoryProvider.get(),
                    component.dataExporterProvider.get(),
                    component.systemLogRepositoryProvider.get()
                )
            // DataExporter takes AuthRepository and twelve DAOs covering every table that
            // BackupRestorer at id 72 writes back.
            56 -> DataExporter(
                    component.authRepositoryProvider.get(),
                    AppComponentImpl.productDao(component),
                    component.saleDao(),
                    AppComponentImpl.saleItemDao(component),
                    AppComponentImpl.stockMovementDao(component),
                    AppComponentImpl.customerDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    AppComponentImpl.settingsDao(component),
                    AppComponentImpl.salePaymentDao(component),
                    AppComponentImpl.expenseDao(component),
                    AppComponentImpl.cashShiftDao(component),
                    AppComponentImpl.categoryDao(component),
                    AppComponentImpl.purchaseDao(component)
                )
            // CustomerManager resolves DuesRecoveryRepository and SettingsManager eagerly,
            // together with the customer, ledger and sale DAOs.
            57 -> CustomerManager(
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.customerDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    component.saleDao(),
                    component.authRepositoryProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.duesRecoveryRepositoryProvider.get(),
                    component.settingsRepositoryProvider.get()
                )
            58 -> DuesRecoveryRepository(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.authRepositoryProvider.get()
                )
            // ScanBuffer takes no dependencies.
            59 -> ScanBuffer()
            // Locals are read in constructor order. The print job and printer health DAOs are
            // checked for null before the printer manager and system log repository are resolved,
            // so a null DAO fails before either of those is built.
            60 -> {
                val context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val authRepository = component.authRepositoryProvider.get()
                val settingsRepository = component.settingsRepositoryProvider.get()
                val printJobDao = component.appDatabaseProvider.get().printJobDao()
                Preconditions.checkNotNullFromProvides(printJobDao)
                val printerHealthDao = component.appDatabaseProvider.get().printerHealthDao()
                Preconditions.checkNotNullFromProvides(printerHealthDao)
                val printerManager = component.printerManagerProvider.get()
                val systemLogRepository = component.systemLogRepositoryProvider.get()
                PrinterSessionManager(
                    context,
                    authRepository,
                    settingsRepository,
                    printJobDao,
                    printerHealthDao,
                    printerManager,
                    systemLogRepository
                )
            }
            // PrinterManager reads settings through SettingsManager and the purchase sync
            // store, and logs through the logger.
            61 -> PrinterManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.settingsRepositoryProvider.get(),
                    component.loggerProvider.get(),
                    component.purchaseSyncStoreProvider.get()
                )
            // InAppUpdater combines the remote app config, the update status holder, analytics,
            // the Play Core update manager from id 65 and the install source checker.
            62 -> InAppUpdater(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.remoteAppConfigSourceProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    component.updateStatusHolderProvider.get(),
                    component.analyticsLoggerProvider.get(),
                    component.appUpdateManagerProvider.get(),
                    component.installSourceCheckerProvider.get()
                )
            63 -> RemoteAppConfigSource(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            64 -> UpdateStatusHolder()
            // AppUpdateManagerFactory.create is the Play Core entry point that returns an
            // AppUpdateManager bound to the given context.
            65 -> AppUpdateManagerFactory.create(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                )
            66 -> InstallSourceChecker(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // AppContainer resolves ProductRepository eagerly; that binding in turn holds
            // its master catalog dependency lazily.
            67 -> AppContainer(
                    component.appDatabaseProvider.get(),
                    component.sessionManagerProvider.get(),
                    component.syncSchedulerProvider.get(),
                    component.productRepositoryProvider.get(),
                    AppComponentImpl.settingsDao(component),
                    component.authRepositoryProvider.get(),
                    component.analyticsLoggerProvider.get(),
                    component.purchaseSyncStoreProvider.get()
                )
            // SessionExpiryMonitor takes the onboarding repository, auth, the purchase sync store
            // and the clock binding, a SystemClock2.
            68 -> SessionExpiryMonitor(
                    component.purchaseSyncStoreProvider.get(),
                    component.onboardingRepositoryProvider.get(),
                    component.authRepositoryProvider.get(),
                    component.clockProvider.get()
                )
            // Takes only the logger.
            69 -> PresenceManager(component.loggerProvider.get())
            70 -> HostedUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            71 -> ReceiptFormatter(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            72 -> {
                // Every DAO is read before construction, and the locals follow BackupRestorer's
                // parameter order. The system log repository is resolved between the category and
                // purchase DAOs.
                val database = component.appDatabaseProvider.get()
                val productDao = AppComponentImpl.productDao(component)
                val saleDao = component.saleDao()
                val saleItemDao = AppComponentImpl.saleItemDao(component)
                val stockMovementDao = AppComponentImpl.stockMovementDao(component)
                val settingsDao = AppComponentImpl.settingsDao(component)
                val customerDao = AppComponentImpl.customerDao(component)
                val customerLedgerDao = AppComponentImpl.customerLedgerDao(component)
                val salePaymentDao = AppComponentImpl.salePaymentDao(component)
                val expenseDao = AppComponentImpl.expenseDao(component)
                val cashShiftDao = AppComponentImpl.cashShiftDao(component)
                val categoryDao = AppComponentImpl.categoryDao(component)
                val systemLogRepository = component.systemLogRepositoryProvider.get()
                val purchaseDao = AppComponentImpl.purchaseDao(component)
                // The purchase sync store is resolved here but not handed to the restorer
                component.purchaseSyncStoreProvider.get()
                BackupRestorer(
                    database,
                    productDao,
                    saleDao,
                    saleItemDao,
                    stockMovementDao,
                    settingsDao,
                    customerDao,
                    customerLedgerDao,
                    salePaymentDao,
                    expenseDao,
                    cashShiftDao,
                    categoryDao,
                    systemLogRepository,
                    purchaseDao
                )
            }
            73 -> ImageProcessor(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // Returns whatever barcodeScannerProvider yields, so this id aliases an existing
            // binding rather than constructing its own object.
            74 -> component.barcodeScannerProvider.get()
            75 -> BarcodeScanner()
            // NotificationRepository resolves the product, license, auth, settings, sales and
            // support repositories as well as InAppUpdater eagerly. Building it therefore builds
            // much of the graph.
            76 -> NotificationRepository(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
                    component.purchaseSyncStoreProvider.get(),
                    component.productRepositoryProvider.get(),
                    component.licenseRepositoryProvider.get(),
                    component.authRepositoryProvider.get(),
                    component.settingsRepositoryProvider.get(),
                    component.inAppUpdaterProvider.get(),
                    component.salesRepositoryProvider.get(),
                    component.supportRequestRepositoryProvider.get(),
                    AppComponentImpl.notificationDao(component),
                    component.firestoreAccessProvider.get()
                )
            77 -> SupportRequestRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            78 -> FirestoreAccess()
            79 -> TableOrdersRemote(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // CategoryRepository takes the database, the category and product DAOs, auth and the
            // sync scheduler.
            80 -> CategoryRepository(
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.categoryDao(component),
                    AppComponentImpl.productDao(component),
                    component.authRepositoryProvider.get(),
                    component.syncSchedulerProvider.get()
                )
            81 -> ContextHolder(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            82 -> ProductDraftStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            83 -> OnboardingTourPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            85 -> CatalogMemory(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // PurchaseRepository takes the purchase, product, stock movement, sync queue and
            // expense DAOs directly, alongside the scheduler, auth, the purchase sync store and
            // the logger.
            86 -> PurchaseRepository(
                    component.appDatabaseProvider.get(),
                    AppComponentImpl.purchaseDao(component),
                    AppComponentImpl.productDao(component),
                    AppComponentImpl.stockMovementDao(component),
                    AppComponentImpl.syncQueueDao(component),
                    component.syncSchedulerProvider.get(),
                    component.authRepositoryProvider.get(),
                    component.purchaseSyncStoreProvider.get(),
                    component.loggerProvider.get(),
                    AppComponentImpl.expenseDao(component)
                )
            88 -> InstalledVersionReader(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // SalesForecaster reads the sale, product and customer ledger DAOs and takes the
            // connectivity observer and auth.
            89 -> SalesForecaster(
                    component.saleDao(),
                    AppComponentImpl.productDao(component),
                    AppComponentImpl.customerLedgerDao(component),
                    component.authRepositoryProvider.get(),
                    component.connectivityObserverProvider.get()
                )
            90 -> SalesRepository2(
                    component.saleDao(),
                    component.connectivityObserverProvider.get(),
                    component.authRepositoryProvider.get()
                )
            // ShiftRepository reads the cash shift, sale payment, expense and sale DAOs and
            // takes auth and settings.
            91 -> ShiftRepository(
                    AppComponentImpl.cashShiftDao(component),
                    AppComponentImpl.salePaymentDao(component),
                    AppComponentImpl.expenseDao(component),
                    component.saleDao(),
                    component.authRepositoryProvider.get(),
                    component.settingsRepositoryProvider.get()
                )
            // Aliases the printer manager binding: it returns printerManagerProvider's result
            // instead of building a second PrinterManager.
            92 -> component.printerManagerProvider.get()
            93 -> ExpenseService(
                    AppComponentImpl.expenseDao(component),
                    component.authRepositoryProvider.get()
                )
            94 -> SpeechAnnouncer(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            95 -> FirebaseReadinessChecker(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            // ClosingSummaryScheduler depends only on WorkManager, like the telemetry and backup
            // schedulers.
            96 -> ClosingSummaryScheduler(component.workManagerProvider.get())
            97 -> {
                // The context is resolved and discarded; PasswordResetDialogListener is constructed
                // with no arguments.
                ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                PasswordResetDialogListener()
            }
            // The last id handled; any higher id falls through to the AssertionError branch.
            98 -> SupportAttachmentUploader(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            else -> throw AssertionError(providerId)
        } as T
    }
}
