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
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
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
 * contextModule is stored as given; the providers and builders are created while the instance is
 * being constructed.
 */
class AppComponentImpl(
    val contextModule: ApplicationContextModule
) : SingletonComponentBase() {
    @JvmField val applicationContextModule: ApplicationContextModule = contextModule

    /** The same provider under its bound type, for the callers that read it typed. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Provider<*>.typed(): Provider<T> = this as Provider<T>

    /**
     * Alias of this, passed to the builders created below so each one refers back to this
     * component.
     */
    val self = this
    /**
     * Field names do not follow the ids: providerC is id 3, appDatabase is id 1, and later ids run
     * out of order (10, 12, 11, 9). Look up a provider by the id passed to HashCombiner.s, not by
     * its name or position.
     */
    val providerC: Provider<Any?> = HashCombiner.s(this, 3)
    @JvmField val loggerProvider: Provider<AppLogger> = providerC.typed()
    val providerD: Provider<Any?> = HashCombiner.s(this, 2)
    @JvmField internal val databaseKeyManagerProvider: Provider<DatabaseKeyManager> = providerD.typed()
    /**
     * The only provider the DAO methods read; every DAO call goes through appDatabase.get() and
     * casts the result to AppDatabase, so id 1 must yield an AppDatabase or the cast throws
     * ClassCastException.
     */
    val appDatabase: Provider<Any?> = HashCombiner.s(this, 1)
    @JvmField val appDatabaseProvider: Provider<AppDatabase> = appDatabase.typed()
    val providerF: Provider<Any?> = HashCombiner.s(this, 5)
    @JvmField val firebaseAuthDataSourceProvider: Provider<app.auth2.AuthRepository> = providerF.typed()
    val providerG: Provider<Any?> = HashCombiner.s(this, 6)
    @JvmField internal val purchaseSyncStoreProvider: Provider<PurchaseSyncStore> = providerG.typed()
    val providerH: Provider<Any?> = HashCombiner.s(this, 7)
    @JvmField val networkMonitorProvider: Provider<NetworkMonitor> = providerH.typed()
    val providerI: Provider<Any?> = HashCombiner.s(this, 8)
    @JvmField val connectivityObserverProvider: Provider<ConnectivityObserver> = providerI.typed()
    val providerJ: Provider<Any?> = HashCombiner.s(this, 10)
    @JvmField val workManagerProvider: Provider<WorkManager> = providerJ.typed()
    val providerK2: Provider<Any?> = HashCombiner.s(this, 12)
    @JvmField val applicationScopeProvider: Provider<CoroutineScope> = providerK2.typed()
    val providerL: Provider<Any?> = HashCombiner.s(this, 11)
    @JvmField val sessionManagerProvider: Provider<SessionManager> = providerL.typed()
    val providerM: Provider<Any?> = HashCombiner.s(this, 9)
    @JvmField val syncSchedulerProvider: Provider<SyncScheduler> = providerM.typed()
    val providerN: Provider<Any?> = HashCombiner.s(this, 13)
    @JvmField val telemetrySchedulerProvider: Provider<TelemetryScheduler> = providerN.typed()
    val providerO: Provider<Any?> = HashCombiner.s(this, 14)
    @JvmField val backupSchedulerProvider: Provider<BackupScheduler> = providerO.typed()
    val providerP: Provider<Any?> = HashCombiner.s(this, 15)
    @JvmField val shopRepositoryProvider: Provider<ShopRepository> = providerP.typed()
    val providerQ: Provider<Any?> = HashCombiner.s(this, 16)
    @JvmField val telemetryRepositoryProvider: Provider<TelemetryRepository> = providerQ.typed()
    val providerR: Provider<Any?> = HashCombiner.s(this, 17)
    @JvmField val merchantRepositoryProvider: Provider<MerchantRepository> = providerR.typed()
    val providerS: Provider<Any?> = HashCombiner.s(this, 18)
    @JvmField val merchantVerificationClientProvider: Provider<MerchantVerificationClient> = providerS.typed()
    val providerT: Provider<Any?> = HashCombiner.s(this, 19)
    @JvmField val licensePreferencesProvider: Provider<app.license.LicenseRepository> = providerT.typed()
    /**
     * Starts empty; its field a is assigned exactly once, in the init block, which runs after
     * every provider declared above this line has been created.
     */
    val delegateHolder: DelegateFactory<Any> = DelegateFactory()
    @JvmField val authRepositoryProvider: Provider<AuthRepository> = delegateHolder.typed()
    val providerV: Provider<Any?> = HashCombiner.s(this, 22)
    @JvmField val masterCatalogDatabaseProvider: Provider<MasterCatalogDatabase> = providerV.typed()
    // OnboardingSetupFragment's DAO, read from the master catalog database as id 21 reads it.
    @JvmField val masterProductDaoProvider: Provider<MasterProductDao> = Provider { masterCatalogDatabaseProvider.get().masterProductDao() }
    val providerW: Provider<Any?> = HashCombiner.s(this, 23)
    @JvmField val globalProductCatalogProvider: Provider<GlobalProductCatalog> = providerW.typed()
    val providerX: Provider<Any?> = HashCombiner.s(this, 21)
    @JvmField val globalCatalogSyncerProvider: Provider<GlobalCatalogSyncer> = providerX.typed()
    val providerY: Provider<Any?> = HashCombiner.s(this, 20)
    @JvmField val productRepositoryProvider: Provider<ProductRepository> = providerY.typed()
    val providerZ: Provider<Any?> = HashCombiner.s(this, 25)
    @JvmField val firebaseAnalyticsProvider: Provider<FirebaseAnalytics> = providerZ.typed()
    val providerA: Provider<Any?> = HashCombiner.s(this, 24)
    @JvmField val analyticsLoggerProvider: Provider<AnalyticsLogger> = providerA.typed()
    val providerB: Provider<Any?> = HashCombiner.s(this, 26)
    @JvmField val deviceIdentifierProvider: Provider<DeviceIdentifier> = providerB.typed()
    val providerC2: Provider<Any?> = HashCombiner.s(this, 29)
    @JvmField val remoteShopFetcherProvider: Provider<RemoteShopFetcher> = providerC2.typed()
    val providerD2: Provider<Any?> = HashCombiner.s(this, 30)
    @JvmField val billingManagerProvider: Provider<BillingManager> = providerD2.typed()
    val providerE2: Provider<Any?> = HashCombiner.s(this, 32)
    @JvmField val clockProvider: Provider<SystemClock2> = providerE2.typed()
    val providerF2: Provider<Any?> = HashCombiner.s(this, 31)
    @JvmField val playPurchaseReconcilerProvider: Provider<PlayPurchaseReconciler> = providerF2.typed()
    val providerG2: Provider<Any?> = HashCombiner.s(this, 28)
    @JvmField val licenseRepositoryProvider: Provider<LicenseRepository> = providerG2.typed()
    val providerH2: Provider<Any?> = HashCombiner.s(this, 33)
    @JvmField val orderNotifierProvider: Provider<OrderNotifier> = providerH2.typed()
    val providerI2: Provider<Any?> = HashCombiner.s(this, 35)
    @JvmField val productRemoteSourceProvider: Provider<ProductRemoteSource> = providerI2.typed()
    val providerJ2: Provider<Any?> = HashCombiner.s(this, 36)
    @JvmField val stockMovementRepositoryProvider: Provider<StockMovementRepository> = providerJ2.typed()
    val providerK: Provider<Any?> = HashCombiner.s(this, 37)
    @JvmField internal val shopSettingsRepositoryProvider: Provider<ShopSettingsRepository> = providerK.typed()
    val providerL2: Provider<Any?> = HashCombiner.s(this, 38)
    @JvmField val languageManagerProvider: Provider<LanguageManager> = providerL2.typed()
    val providerM2: Provider<Any?> = HashCombiner.s(this, 34)
    @JvmField val remoteChangeApplierProvider: Provider<RemoteChangeApplier> = providerM2.typed()
    val providerN2: Provider<Any?> = HashCombiner.s(this, 39)
    @JvmField val categorySyncerProvider: Provider<CategorySyncer> = providerN2.typed()
    val providerO2: Provider<Any?> = HashCombiner.s(this, 27)
    @JvmField val realtimeSyncManagerProvider: Provider<RealtimeSyncManager> = providerO2.typed()

    // Other names that SwitchingProvider reads the same providers under.
    @JvmField internal val databaseEncryptionManagerProvider: Provider<DatabaseKeyManager> = databaseKeyManagerProvider
    @JvmField val securePreferencesProvider: Provider<app.auth2.AuthRepository> = firebaseAuthDataSourceProvider
    @JvmField val licenseStoreProvider: Provider<app.license.LicenseRepository> = licensePreferencesProvider
    @JvmField val masterCatalogRepositoryProvider: Provider<GlobalCatalogSyncer> = globalCatalogSyncerProvider

    // The delegate for id 4 is set only after the providers that depend on it exist.
    init {
        val delegateHolder = this.delegateHolder
        // Id 4 has no field of its own; in this class it is reachable only through
        // delegateHolder (authRepositoryProvider).
        val delegate = HashCombiner.s<Any>(this, 4)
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
    val providerQ2: Provider<Any?> = HashCombiner.s(this, 42)
    @JvmField val saleSyncRepositoryProvider: Provider<SaleSyncRepository> = providerQ2.typed()
    val providerR2: Provider<Any?> = HashCombiner.s(this, 43)
    @JvmField val firestoreSaleSourceProvider: Provider<FirestoreSaleSource> = providerR2.typed()
    val providerS2: Provider<Any?> = HashCombiner.s(this, 44)
    @JvmField val customerRemoteSourceProvider: Provider<CustomerRemoteSource> = providerS2.typed()
    val providerT2: Provider<Any?> = HashCombiner.s(this, 45)
    @JvmField val customerLedgerRemoteSourceProvider: Provider<CustomerLedgerRemoteSource> = providerT2.typed()
    val providerU2: Provider<Any?> = HashCombiner.s(this, 46)
    @JvmField val shopImageUploaderProvider: Provider<ShopImageUploader> = providerU2.typed()
    val providerV2: Provider<Any?> = HashCombiner.s(this, 48)
    @JvmField val settingsManagerProvider: Provider<SettingsManager> = providerV2.typed()
    val providerW2: Provider<Any?> = HashCombiner.s(this, 49)
    @JvmField val featureDetectorProvider: Provider<FeatureDetector> = providerW2.typed()
    val providerX2: Provider<Any?> = HashCombiner.s(this, 47)
    @JvmField val systemLogRepositoryProvider: Provider<SystemLogRepository> = providerX2.typed()
    val providerY2: Provider<Any?> = HashCombiner.s(this, 50)
    @JvmField val telemetryCollectorProvider: Provider<TelemetryCollector> = providerY2.typed()
    val providerZ2: Provider<Any?> = HashCombiner.s(this, 51)
    @JvmField val categoryRemoteRepositoryProvider: Provider<CategoryRemoteRepository> = providerZ2.typed()
    val providerA2: Provider<Any?> = HashCombiner.s(this, 52)
    @JvmField val purchaseRemoteSourceProvider: Provider<PurchaseRemoteSource> = providerA2.typed()
    val providerB2: Provider<Any?> = HashCombiner.s(this, 41)
    @JvmField val syncManagerProvider: Provider<SyncManager> = providerB2.typed()
    val providerC3: Provider<Any?> = HashCombiner.s(this, 54)
    @JvmField val inventoryRepositoryProvider: Provider<InventoryRepository> = providerC3.typed()
    val providerD3: Provider<Any?> = HashCombiner.s(this, 53)
    @JvmField val salesRepositoryProvider: Provider<SalesRepository> = providerD3.typed()
    /**
     * Id 40 is created after ids 41 to 54, because the fields for those ids are declared above it.
     */
    @JvmField val syncQueueWorkerFactoryProvider: Provider<WorkerAssistedFactory<out ListenableWorker>> =
        SingleCheck.provider(SwitchingProvider<WorkerAssistedFactory<out ListenableWorker>>(this, 40))
    /**
     * The remaining ids, 55 to 98, are created in declaration order; a few pairs, such as 56
     * before 55, are not in ascending order.
     */
    val providerF3: Provider<Any?> = HashCombiner.s(this, 56)
    @JvmField val dataExporterProvider: Provider<DataExporter> = providerF3.typed()
    val providerG3: Provider<Any?> = HashCombiner.s(this, 55)
    @JvmField val backupManagerProvider: Provider<BackupManager> = providerG3.typed()
    val providerH3: Provider<Any?> = HashCombiner.s(this, 58)
    @JvmField val duesRecoveryRepositoryProvider: Provider<DuesRecoveryRepository> = providerH3.typed()
    val providerI3: Provider<Any?> = HashCombiner.s(this, 57)
    @JvmField val customerManagerProvider: Provider<CustomerManager> = providerI3.typed()
    val providerJ3: Provider<Any?> = HashCombiner.s(this, 59)
    @JvmField val scanBufferProvider: Provider<ScanBuffer> = providerJ3.typed()
    val providerK3: Provider<Any?> = HashCombiner.s(this, 61)
    @JvmField val printerManagerProvider: Provider<PrinterManager> = providerK3.typed()
    val providerL3: Provider<Any?> = HashCombiner.s(this, 60)
    @JvmField val printerSessionManagerProvider: Provider<PrinterSessionManager> = providerL3.typed()
    val providerM3: Provider<Any?> = HashCombiner.s(this, 63)
    @JvmField val remoteAppConfigSourceProvider: Provider<RemoteAppConfigSource> = providerM3.typed()
    val providerN3: Provider<Any?> = HashCombiner.s(this, 64)
    @JvmField val updateStatusHolderProvider: Provider<UpdateStatusHolder> = providerN3.typed()
    val providerO3: Provider<Any?> = HashCombiner.s(this, 65)
    @JvmField val appUpdateManagerProvider: Provider<AppUpdateManager> = providerO3.typed()
    val providerP3: Provider<Any?> = HashCombiner.s(this, 66)
    @JvmField val installSourceCheckerProvider: Provider<InstallSourceChecker> = providerP3.typed()
    val providerQ3: Provider<Any?> = HashCombiner.s(this, 62)
    @JvmField internal val inAppUpdaterProvider: Provider<InAppUpdater> = providerQ3.typed()
    val providerR3: Provider<Any?> = HashCombiner.s(this, 67)
    @JvmField val appContainerProvider: Provider<AppContainer> = providerR3.typed()
    val providerS3: Provider<Any?> = HashCombiner.s(this, 68)
    @JvmField val sessionExpiryMonitorProvider: Provider<SessionExpiryMonitor> = providerS3.typed()
    val providerT3: Provider<Any?> = HashCombiner.s(this, 69)
    @JvmField val presenceManagerProvider: Provider<PresenceManager> = providerT3.typed()
    val providerU3: Provider<Any?> = HashCombiner.s(this, 70)
    @JvmField val hostedUpdateManagerProvider: Provider<HostedUpdateManager> = providerU3.typed()
    val providerV3: Provider<Any?> = HashCombiner.s(this, 71)
    @JvmField val receiptFormatterProvider: Provider<ReceiptFormatter> = providerV3.typed()
    val providerW3: Provider<Any?> = HashCombiner.s(this, 72)
    @JvmField val backupRestorerProvider: Provider<BackupRestorer> = providerW3.typed()
    val providerX3: Provider<Any?> = HashCombiner.s(this, 73)
    @JvmField val imageOperationProvider: Provider<ImageProcessor> = providerX3.typed()
    val providerY3: Provider<Any?> = HashCombiner.s(this, 75)
    @JvmField val barcodeScannerProvider: Provider<BarcodeScanner> = providerY3.typed()
    val providerZ3: Provider<Any?> = HashCombiner.s(this, 74)
    @JvmField val barcodeScannerAliasProvider: Provider<BarcodeScanner> = providerZ3.typed()
    val providerA3: Provider<Any?> = HashCombiner.s(this, 77)
    @JvmField val supportRequestRepositoryProvider: Provider<SupportRequestRepository> = providerA3.typed()
    val providerB3: Provider<Any?> = HashCombiner.s(this, 78)
    @JvmField val firestoreAccessProvider: Provider<FirestoreAccess> = providerB3.typed()
    val providerC4: Provider<Any?> = HashCombiner.s(this, 76)
    @JvmField val notificationRepositoryProvider: Provider<NotificationRepository> = providerC4.typed()
    val providerD4: Provider<Any?> = HashCombiner.s(this, 79)
    @JvmField val tableOrdersRemoteProvider: Provider<TableOrdersRemote> = providerD4.typed()
    val providerE4: Provider<Any?> = HashCombiner.s(this, 80)
    @JvmField val categoryRepositoryProvider: Provider<CategoryRepository> = providerE4.typed()
    val providerF4: Provider<Any?> = HashCombiner.s(this, 81)
    @JvmField val contextHolderProvider: Provider<ContextHolder> = providerF4.typed()
    val providerG4: Provider<Any?> = HashCombiner.s(this, 82)
    @JvmField val productDraftStoreProvider: Provider<ProductDraftStore> = providerG4.typed()
    val providerH4: Provider<Any?> = HashCombiner.s(this, 83)
    @JvmField val onboardingTourPrefsProvider: Provider<OnboardingTourPrefs> = providerH4.typed()
    val providerI4: Provider<Any?> = HashCombiner.s(this, 84)
    val providerJ4: Provider<Any?> = HashCombiner.s(this, 85)
    @JvmField val catalogMemoryProvider: Provider<CatalogMemory> = providerJ4.typed()
    val providerK4: Provider<Any?> = HashCombiner.s(this, 86)
    @JvmField val purchaseRepositoryProvider: Provider<PurchaseRepository> = providerK4.typed()
    val providerM4: Provider<Any?> = HashCombiner.s(this, 88)
    @JvmField val installedVersionReaderProvider: Provider<InstalledVersionReader> = providerM4.typed()
    val providerN4: Provider<Any?> = HashCombiner.s(this, 89)
    @JvmField val salesForecasterProvider: Provider<SalesForecaster> = providerN4.typed()
    val providerO4: Provider<Any?> = HashCombiner.s(this, 90)
    @JvmField val salesRepository2Provider: Provider<SalesRepository2> = providerO4.typed()
    val providerP4: Provider<Any?> = HashCombiner.s(this, 91)
    @JvmField val cashShiftRepositoryProvider: Provider<ShiftRepository> = providerP4.typed()
    val providerQ4: Provider<Any?> = HashCombiner.s(this, 92)
    @JvmField val printerDriverProvider: Provider<PrinterDriver> = providerQ4.typed()
    val providerR4: Provider<Any?> = HashCombiner.s(this, 93)
    @JvmField val expenseServiceProvider: Provider<ExpenseService> = providerR4.typed()
    val providerS4: Provider<Any?> = HashCombiner.s(this, 94)
    @JvmField internal val speechAnnouncerProvider: Provider<SpeechAnnouncer> = providerS4.typed()
    val providerT4: Provider<Any?> = HashCombiner.s(this, 95)
    @JvmField val firebaseReadinessCheckerProvider: Provider<FirebaseReadinessChecker> = providerT4.typed()
    val providerU4: Provider<Any?> = HashCombiner.s(this, 96)
    @JvmField val closingSummarySchedulerProvider: Provider<ClosingSummaryScheduler> = providerU4.typed()
    val providerV4: Provider<Any?> = HashCombiner.s(this, 97)
    @JvmField val passwordResetDialogListenerProvider: Provider<PasswordResetDialogListener> = providerV4.typed()
    val providerW4: Provider<Any?> = HashCombiner.s(this, 98)
    @JvmField val supportAttachmentUploaderProvider: Provider<SupportAttachmentUploader> = providerW4.typed()
    @JvmField val syncQueueRepositoryProvider: Provider<SaleSyncRepository> = saleSyncRepositoryProvider
    @JvmField val settingsRepositoryProvider: Provider<SettingsManager> = settingsManagerProvider
    @JvmField val onboardingRepositoryProvider: Provider<AppContainer> = appContainerProvider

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
        val dao = (appDatabase.get() as AppDatabase).saleDao()
        Preconditions.checkNotNullFromProvides(dao)
        return dao
    }

    /** TelemetryEntryPoint: what TelemetryWorker uploads with and marks the merchant offline through. */
    override fun telemetryCollector(): TelemetryCollector = telemetryCollectorProvider.get()

    override fun authRepository(): AuthRepository = authRepositoryProvider.get()

    /** BackupEntryPoint: the backup job BackupWorker runs. */
    override fun backupManager(): BackupManager = backupManagerProvider.get()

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
            val dao = (appComponent.appDatabase.get() as AppDatabase).categoryDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun salePaymentDao(appComponent: AppComponentImpl): SalePaymentDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).salePaymentDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun settingsDao(appComponent: AppComponentImpl): SettingsDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).settingsDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun saleItemDao(appComponent: AppComponentImpl): SaleItemDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).saleItemDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun purchaseDao(appComponent: AppComponentImpl): PurchaseDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).purchaseDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun cashShiftDao(appComponent: AppComponentImpl): CashShiftDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).cashShiftDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun stockMovementDao(appComponent: AppComponentImpl): StockMovementDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).stockMovementDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun expenseDao(appComponent: AppComponentImpl): ExpenseDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).expenseDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun syncQueueDao(appComponent: AppComponentImpl): SyncQueueDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).syncQueueDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        @JvmStatic
        fun notificationDao(appComponent: AppComponentImpl): NotificationDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).notificationDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        /**
         * Each method calls appDatabaseProvider.get() itself, so asking for several DAOs makes one get()
         * call per DAO.
         */
        fun productDao(appComponent: AppComponentImpl): ProductDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).productDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun customerDao(appComponent: AppComponentImpl): CustomerDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).customerDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        fun customerLedgerDao(appComponent: AppComponentImpl): CustomerLedgerDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).customerLedgerDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }
    }
}
