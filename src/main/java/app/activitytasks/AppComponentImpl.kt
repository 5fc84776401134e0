/*
 * Builds the application-wide Hilt singleton graph: each provider field comes from HashCombiner.s
 * with this component and an integer id, and the component also creates the retained-activity and
 * service component builders. Kotlin runs property initializers and the init block in textual
 * order, so each field is created only after every line above it has run. Moving a line changes
 * when its provider is created. The DAO methods share one shape: fetch the AppDatabase from the
 * id-1 provider, read one DAO from it, check it is not null and return it.
 */
package app.activitytasks

import analytics.AnalyticsLogger
import androidx.hilt.work.WorkerAssistedFactory
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.alerts.ClosingSummaryScheduler
import app.alerts.OrderNotifier
import app.backup.BackupScheduler
import app.billing.BillingManager
import app.billing.PlayPurchaseReconciler
import app.currency.ConnectivityObserver
import app.currency.NetworkMonitor
import app.database.DatabaseKeyManager
import app.device.FeatureDetector
import app.di.HashCombiner
import app.storage.OnboardingTourPrefs
import app.storage.ProductDraftStore
import app.catalog.CatalogMemory
import app.install.InstallSourceChecker
import app.language.LanguageManager
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.menu.QrCodeGenerator
import app.menu.SystemClock2
import app.merchant.MerchantVerificationClient
import app.messaging.fcm.DeviceIdentifier
import app.printer.PrinterDriver
import app.printer.PrinterManager
import app.printer.PrinterSessionManager
import app.receivers.TablePreferences
import app.remote.CategoryRemoteRepository
import app.remote.CustomerLedgerRemoteSource
import app.remote.CustomerRemoteSource
import app.remote.FirebaseReadinessChecker
import app.remote.FirestoreAccess
import app.remote.FirestoreSaleSource
import app.remote.GlobalProductCatalog
import app.remote.MerchantRepository
import app.remote.PasswordResetDialogListener
import app.remote.ProductRemoteSource
import app.remote.PurchaseRemoteSource
import app.pos.ui.ReceiptFormatter
import app.remote.RemoteAppConfigSource
import app.remote.RemoteShopFetcher
import app.remote.ShopRepository
import app.remote.ShopSettingsRepository
import app.remote.StockMovementRepository
import app.remote.SupportRequestRepository
import app.remote.TableOrdersRemote
import app.remote.TelemetryRepository
import app.repository.AppContainer
import app.repository.AuthRepository
import app.repository.BackupManager
import app.repository.BackupRestorer
import app.repository.ShiftRepository
import app.repository.CategoryRepository
import app.repository.CustomerManager
import app.repository.DataExporter
import app.repository.DuesRecoveryRepository
import app.repository.ExpenseService
import app.repository.GlobalCatalogSyncer
import app.repository.InventoryRepository
import app.repository.LicenseRepository
import app.repository.NotificationRepository
import app.repository.ProductRepository
import app.repository.PurchaseRepository
import app.repository.SaleSyncRepository
import app.repository.SalesForecaster
import app.repository.SalesRepository
import app.repository.SalesRepository2
import app.repository.SettingsManager
import app.repository.SystemLogRepository
import app.scan.BarcodeScanner
import app.scan.ScanBuffer
import app.settings.RemoteChangeApplier
import app.context.ContextHolder
import app.speech2.SpeechAnnouncer
import app.storage2.ShopImageUploader
import app.storage2.SupportAttachmentUploader
import app.sync.CategorySyncer
import app.sync.RealtimeSyncManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.telemetry.TelemetryCollector
import app.telemetry.TelemetryScheduler
import app.transfer.SessionExpiryMonitor
import app.transfer.SessionManager
import app.update.HostedUpdateManager
import app.update.InAppUpdater
import app.update.InstalledVersionReader
import app.update.UpdateStatusHolder
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import dagger.internal.DelegateFactory
import dagger.internal.Preconditions
import dagger.internal.Provider
import dagger.internal.SingleCheck
import imaging.ImageProcessor
import kotlinx.coroutines.CoroutineScope
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule

/**
 * applicationContextModule is stored as given; the providers and builders are created while the instance is
 * being constructed.
 */
class AppComponentImpl(
    @JvmField val applicationContextModule: ApplicationContextModule
) : SingletonComponentBase() {
    /**
     * Alias of this, passed to the builders created below so each one refers back to this
     * component.
     */
    val self = this
    /**
     * Fields are not in id order: loggerProvider is id 3, appDatabaseProvider is id 1, and later
     * ids run out of order (10, 12, 11, 9). Look up a provider by the id passed to HashCombiner.s,
     * not by its position.
     */
    @JvmField val loggerProvider: Provider<AppLogger> = HashCombiner.s(this, 3)
    @JvmField internal val databaseKeyManagerProvider: Provider<DatabaseKeyManager> = HashCombiner.s(this, 2)
    /**
     * The only provider the DAO methods read; every DAO call goes through appDatabaseProvider.get().
     */
    @JvmField val appDatabaseProvider: Provider<AppDatabase> = HashCombiner.s(this, 1)
    @JvmField val firebaseAuthDataSourceProvider: Provider<app.auth2.AuthRepository> = HashCombiner.s(this, 5)
    @JvmField internal val purchaseSyncStoreProvider: Provider<PurchaseSyncStore> = HashCombiner.s(this, 6)
    @JvmField val networkMonitorProvider: Provider<NetworkMonitor> = HashCombiner.s(this, 7)
    @JvmField val connectivityObserverProvider: Provider<ConnectivityObserver> = HashCombiner.s(this, 8)
    @JvmField val workManagerProvider: Provider<WorkManager> = HashCombiner.s(this, 10)
    @JvmField val applicationScopeProvider: Provider<CoroutineScope> = HashCombiner.s(this, 12)
    @JvmField val sessionManagerProvider: Provider<SessionManager> = HashCombiner.s(this, 11)
    @JvmField val syncSchedulerProvider: Provider<SyncScheduler> = HashCombiner.s(this, 9)
    @JvmField val telemetrySchedulerProvider: Provider<TelemetryScheduler> = HashCombiner.s(this, 13)
    @JvmField val backupSchedulerProvider: Provider<BackupScheduler> = HashCombiner.s(this, 14)
    @JvmField val shopRepositoryProvider: Provider<ShopRepository> = HashCombiner.s(this, 15)
    @JvmField val telemetryRepositoryProvider: Provider<TelemetryRepository> = HashCombiner.s(this, 16)
    @JvmField val merchantRepositoryProvider: Provider<MerchantRepository> = HashCombiner.s(this, 17)
    @JvmField val merchantVerificationClientProvider: Provider<MerchantVerificationClient> = HashCombiner.s(this, 18)
    @JvmField val licensePreferencesProvider: Provider<app.license.LicenseRepository> = HashCombiner.s(this, 19)
    /**
     * Starts empty (a DelegateFactory for id 4, AuthRepository); its delegate is set exactly once,
     * in the init block, which runs after every provider declared above this line has been created.
     */
    @JvmField val authRepositoryProvider: Provider<AuthRepository> = DelegateFactory()
    @JvmField val masterCatalogDatabaseProvider: Provider<MasterCatalogDatabase> = HashCombiner.s(this, 22)
    @JvmField val globalProductCatalogProvider: Provider<GlobalProductCatalog> = HashCombiner.s(this, 23)
    @JvmField val globalCatalogSyncerProvider: Provider<GlobalCatalogSyncer> = HashCombiner.s(this, 21)
    @JvmField val productRepositoryProvider: Provider<ProductRepository> = HashCombiner.s(this, 20)
    @JvmField val firebaseAnalyticsProvider: Provider<FirebaseAnalytics> = HashCombiner.s(this, 25)
    @JvmField val analyticsLoggerProvider: Provider<AnalyticsLogger> = HashCombiner.s(this, 24)
    @JvmField val deviceIdentifierProvider: Provider<DeviceIdentifier> = HashCombiner.s(this, 26)
    @JvmField val remoteShopFetcherProvider: Provider<RemoteShopFetcher> = HashCombiner.s(this, 29)
    @JvmField val billingManagerProvider: Provider<BillingManager> = HashCombiner.s(this, 30)
    @JvmField val clockProvider: Provider<SystemClock2> = HashCombiner.s(this, 32)
    @JvmField val playPurchaseReconcilerProvider: Provider<PlayPurchaseReconciler> = HashCombiner.s(this, 31)
    @JvmField val licenseRepositoryProvider: Provider<LicenseRepository> = HashCombiner.s(this, 28)
    @JvmField val orderNotifierProvider: Provider<OrderNotifier> = HashCombiner.s(this, 33)
    @JvmField val productRemoteSourceProvider: Provider<ProductRemoteSource> = HashCombiner.s(this, 35)
    @JvmField val stockMovementRepositoryProvider: Provider<StockMovementRepository> = HashCombiner.s(this, 36)
    @JvmField internal val shopSettingsRepositoryProvider: Provider<ShopSettingsRepository> = HashCombiner.s(this, 37)
    @JvmField val languageManagerProvider: Provider<LanguageManager> = HashCombiner.s(this, 38)
    @JvmField val remoteChangeApplierProvider: Provider<RemoteChangeApplier> = HashCombiner.s(this, 34)
    @JvmField val categorySyncerProvider: Provider<CategorySyncer> = HashCombiner.s(this, 39)
    @JvmField val realtimeSyncManagerProvider: Provider<RealtimeSyncManager> = HashCombiner.s(this, 27)

    // The delegate for id 4 is set only after the providers that depend on it exist.
    init {
        val delegateHolder = this.authRepositoryProvider
        // Id 4 has no field of its own; in this class it is reachable only through
        // authRepositoryProvider.
        val delegate = HashCombiner.s<AuthRepository>(this, 4)
        // setDelegate throws IllegalStateException when the holder was already filled, so the
        // holder stays write-once.
        DelegateFactory.setDelegate(delegateHolder, delegate)
    }

    /**
     * Ids 0 and 40, the workers' assisted factories, are built by hand instead of through
     * HashCombiner.s: a SwitchingProvider carrying the id is wrapped in a SingleCheck. Both come
     * after the init block, so they are created only once id 4 has been installed.
     */
    @JvmField val imagePrefetchWorkerFactoryProvider: Provider<WorkerAssistedFactory<out ListenableWorker>> =
        SingleCheck.provider(SwitchingProvider<WorkerAssistedFactory<out ListenableWorker>>(this, 0))
    @JvmField val saleSyncRepositoryProvider: Provider<SaleSyncRepository> = HashCombiner.s(this, 42)
    @JvmField val firestoreSaleSourceProvider: Provider<FirestoreSaleSource> = HashCombiner.s(this, 43)
    @JvmField val customerRemoteSourceProvider: Provider<CustomerRemoteSource> = HashCombiner.s(this, 44)
    @JvmField val customerLedgerRemoteSourceProvider: Provider<CustomerLedgerRemoteSource> = HashCombiner.s(this, 45)
    @JvmField val shopImageUploaderProvider: Provider<ShopImageUploader> = HashCombiner.s(this, 46)
    @JvmField val settingsManagerProvider: Provider<SettingsManager> = HashCombiner.s(this, 48)
    @JvmField val featureDetectorProvider: Provider<FeatureDetector> = HashCombiner.s(this, 49)
    @JvmField val systemLogRepositoryProvider: Provider<SystemLogRepository> = HashCombiner.s(this, 47)
    @JvmField val telemetryCollectorProvider: Provider<TelemetryCollector> = HashCombiner.s(this, 50)
    @JvmField val categoryRemoteRepositoryProvider: Provider<CategoryRemoteRepository> = HashCombiner.s(this, 51)
    @JvmField val purchaseRemoteSourceProvider: Provider<PurchaseRemoteSource> = HashCombiner.s(this, 52)
    @JvmField val syncManagerProvider: Provider<SyncManager> = HashCombiner.s(this, 41)
    @JvmField val inventoryRepositoryProvider: Provider<InventoryRepository> = HashCombiner.s(this, 54)
    @JvmField val salesRepositoryProvider: Provider<SalesRepository> = HashCombiner.s(this, 53)
    /**
     * Id 40 is created after ids 41 to 54, because the fields for those ids are declared above it.
     */
    @JvmField val syncQueueWorkerFactoryProvider: Provider<WorkerAssistedFactory<out ListenableWorker>> =
        SingleCheck.provider(SwitchingProvider<WorkerAssistedFactory<out ListenableWorker>>(this, 40))
    /**
     * The remaining ids, 55 to 98, are created in declaration order; a few pairs, such as 56
     * before 55, are not in ascending order.
     */
    @JvmField val dataExporterProvider: Provider<DataExporter> = HashCombiner.s(this, 56)
    @JvmField val backupManagerProvider: Provider<BackupManager> = HashCombiner.s(this, 55)
    @JvmField val duesRecoveryRepositoryProvider: Provider<DuesRecoveryRepository> = HashCombiner.s(this, 58)
    @JvmField val customerManagerProvider: Provider<CustomerManager> = HashCombiner.s(this, 57)
    @JvmField val scanBufferProvider: Provider<ScanBuffer> = HashCombiner.s(this, 59)
    @JvmField val printerManagerProvider: Provider<PrinterManager> = HashCombiner.s(this, 61)
    @JvmField val printerSessionManagerProvider: Provider<PrinterSessionManager> = HashCombiner.s(this, 60)
    @JvmField val remoteAppConfigSourceProvider: Provider<RemoteAppConfigSource> = HashCombiner.s(this, 63)
    @JvmField val updateStatusHolderProvider: Provider<UpdateStatusHolder> = HashCombiner.s(this, 64)
    @JvmField val appUpdateManagerProvider: Provider<AppUpdateManager> = HashCombiner.s(this, 65)
    @JvmField val installSourceCheckerProvider: Provider<InstallSourceChecker> = HashCombiner.s(this, 66)
    @JvmField internal val inAppUpdaterProvider: Provider<InAppUpdater> = HashCombiner.s(this, 62)
    @JvmField val appContainerProvider: Provider<AppContainer> = HashCombiner.s(this, 67)
    @JvmField val sessionExpiryMonitorProvider: Provider<SessionExpiryMonitor> = HashCombiner.s(this, 68)
    @JvmField val presenceManagerProvider: Provider<PresenceManager> = HashCombiner.s(this, 69)
    @JvmField val hostedUpdateManagerProvider: Provider<HostedUpdateManager> = HashCombiner.s(this, 70)
    @JvmField val receiptFormatterProvider: Provider<ReceiptFormatter> = HashCombiner.s(this, 71)
    @JvmField val backupRestorerProvider: Provider<BackupRestorer> = HashCombiner.s(this, 72)
    @JvmField val imageOperationProvider: Provider<ImageProcessor> = HashCombiner.s(this, 73)
    @JvmField val barcodeScannerProvider: Provider<BarcodeScanner> = HashCombiner.s(this, 75)
    @JvmField val barcodeScannerAliasProvider: Provider<BarcodeScanner> = HashCombiner.s(this, 74)
    @JvmField val supportRequestRepositoryProvider: Provider<SupportRequestRepository> = HashCombiner.s(this, 77)
    @JvmField val firestoreAccessProvider: Provider<FirestoreAccess> = HashCombiner.s(this, 78)
    @JvmField val notificationRepositoryProvider: Provider<NotificationRepository> = HashCombiner.s(this, 76)
    @JvmField val tableOrdersRemoteProvider: Provider<TableOrdersRemote> = HashCombiner.s(this, 79)
    @JvmField val categoryRepositoryProvider: Provider<CategoryRepository> = HashCombiner.s(this, 80)
    @JvmField val contextHolderProvider: Provider<ContextHolder> = HashCombiner.s(this, 81)
    @JvmField val productDraftStoreProvider: Provider<ProductDraftStore> = HashCombiner.s(this, 82)
    @JvmField val onboardingTourPrefsProvider: Provider<OnboardingTourPrefs> = HashCombiner.s(this, 83)
    @JvmField val qrCodeGeneratorProvider: Provider<QrCodeGenerator> = HashCombiner.s(this, 84)
    @JvmField val catalogMemoryProvider: Provider<CatalogMemory> = HashCombiner.s(this, 85)
    @JvmField val purchaseRepositoryProvider: Provider<PurchaseRepository> = HashCombiner.s(this, 86)
    @JvmField val installedVersionReaderProvider: Provider<InstalledVersionReader> = HashCombiner.s(this, 88)
    @JvmField val salesForecasterProvider: Provider<SalesForecaster> = HashCombiner.s(this, 89)
    @JvmField val salesRepository2Provider: Provider<SalesRepository2> = HashCombiner.s(this, 90)
    @JvmField val cashShiftRepositoryProvider: Provider<ShiftRepository> = HashCombiner.s(this, 91)
    @JvmField val printerDriverProvider: Provider<PrinterDriver> = HashCombiner.s(this, 92)
    @JvmField val expenseServiceProvider: Provider<ExpenseService> = HashCombiner.s(this, 93)
    @JvmField internal val speechAnnouncerProvider: Provider<SpeechAnnouncer> = HashCombiner.s(this, 94)
    @JvmField val firebaseReadinessCheckerProvider: Provider<FirebaseReadinessChecker> = HashCombiner.s(this, 95)
    @JvmField val closingSummarySchedulerProvider: Provider<ClosingSummaryScheduler> = HashCombiner.s(this, 96)
    @JvmField val passwordResetDialogListenerProvider: Provider<PasswordResetDialogListener> = HashCombiner.s(this, 97)
    @JvmField val supportAttachmentUploaderProvider: Provider<SupportAttachmentUploader> = HashCombiner.s(this, 98)

    /**
     * No module contributes the flag, so the set is empty.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> {
        return emptySet()
    }

    /**
     * Unlike the companion providers this is an instance method. Each call asks appDatabase for
     * the database again, checks the DAO is not null and returns it.
     */
    fun saleDao(): SaleDao {
        val dao = appDatabaseProvider.get().saleDao()
        Preconditions.checkNotNullFromProvides(dao)
        return dao
    }

    /** BackupEntryPoint: the backup manager that BackupWorker runs. */
    override fun backupManager(): BackupManager = backupManagerProvider.get()

    /** TelemetryEntryPoint: what TelemetryWorker uploads with and clears offline logs through. */
    override fun telemetryCollector(): TelemetryCollector = telemetryCollectorProvider.get()

    override fun authRepository(): AuthRepository = authRepositoryProvider.get()

    /**
     * Returns a new TablePreferences wrapping this component on every call; no builder is cached.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder {
        return TablePreferences(self)
    }

    /**
     * Returns a new ServiceCBuilder on every call.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder {
        return ServiceCBuilder(self)
    }

    /**
     * These take the component as a parameter instead of using this; each repeats saleDao's
     * steps with a different AppDatabase accessor. A new DAO provider should keep the same order:
     * get, check, return.
     */
    companion object {
        fun categoryDao(appComponent: AppComponentImpl): CategoryDao {
            val dao = appComponent.appDatabaseProvider.get().categoryDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun salePaymentDao(appComponent: AppComponentImpl): SalePaymentDao {
            val dao = appComponent.appDatabaseProvider.get().salePaymentDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun settingsDao(appComponent: AppComponentImpl): SettingsDao {
            val dao = appComponent.appDatabaseProvider.get().settingsDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun saleItemDao(appComponent: AppComponentImpl): SaleItemDao {
            val dao = appComponent.appDatabaseProvider.get().saleItemDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun purchaseDao(appComponent: AppComponentImpl): PurchaseDao {
            val dao = appComponent.appDatabaseProvider.get().purchaseDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun cashShiftDao(appComponent: AppComponentImpl): CashShiftDao {
            val dao = appComponent.appDatabaseProvider.get().cashShiftDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun stockMovementDao(appComponent: AppComponentImpl): StockMovementDao {
            val dao = appComponent.appDatabaseProvider.get().stockMovementDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun expenseDao(appComponent: AppComponentImpl): ExpenseDao {
            val dao = appComponent.appDatabaseProvider.get().expenseDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun syncQueueDao(appComponent: AppComponentImpl): SyncQueueDao {
            val dao = appComponent.appDatabaseProvider.get().syncQueueDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun notificationDao(appComponent: AppComponentImpl): NotificationDao {
            val dao = appComponent.appDatabaseProvider.get().notificationDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        /**
         * Each method calls appDatabaseProvider.get() itself, so asking for several DAOs makes one get()
         * call per DAO.
         */
        fun productDao(appComponent: AppComponentImpl): ProductDao {
            val dao = appComponent.appDatabaseProvider.get().productDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun customerDao(appComponent: AppComponentImpl): CustomerDao {
            val dao = appComponent.appDatabaseProvider.get().customerDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun customerLedgerDao(appComponent: AppComponentImpl): CustomerLedgerDao {
            val dao = appComponent.appDatabaseProvider.get().customerLedgerDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }
    }
}
