/*
 * Builds one view model per get() call, choosing the class by the id fixed at construction. Each
 * id from 0 to 29 maps to one constructor, whose arguments come from providers on the app
 * component, plus the owning ViewModelCImpl's saved-state handle in two cases. ViewModelCImpl
 * creates thirty of these, one per id, and passes each to builder.i with a key string. The id
 * here, the viewModelProvider field number and the key's position in both key lists must line up.
 * Adding a view model takes a new case, a new field and constructor line, one key in each list and
 * a higher count.
 */
package app.activitytasks;

import app.about.AboutViewModel;
import app.insights.AiInsightsViewModel;
import app.customers.CustomerLedgerViewModel;
import app.customers.CustomerLedgerViewModel2;
import app.repository.AppContainer;
import app.repository.AuthRepository;
import app.repository.BackupManager;
import app.repository.BackupRestorer;
import app.repository.ShiftRepository;
import app.repository.CategoryRepository;
import app.repository.CustomerManager;
import app.repository.DataExporter;
import app.repository.ExpenseService;
import app.repository.GlobalCatalogSyncer;
import app.repository.LicenseRepository;
import app.repository.PurchaseRepository;
import app.repository.SaleSyncRepository;
import app.repository.SalesForecaster;
import app.repository.SalesRepository;
import app.repository.SalesRepository2;
import app.repository.SettingsManager;
import app.repository.SystemLogRepository;
import app.repository.ProductRepository;
import app.remote.BugReportRemoteDataSource;
import app.remote.ShopRepository;
import app.remote.SupportRequestRepository;
import app.remote.TableOrdersRemote;
import app.storage2.SupportAttachmentUploader;
import reports.ReportsViewModel;
import reports.ReportsViewModel2;
import reports.ThirtyDayViewModel;
import app.dashboard.DashboardViewModel;
import app.dayend.DayEndViewModel;
import app.diagnostics.DiagnosticsViewModel;
import app.expense.viewmodel.ExpenseViewModel;
import app.catalogue.ProductSearchViewModel;
import app.auth.SessionViewModel;
import app.auth.RegisterViewModel;
import app.auth.AuthViewModel;
import app.license.PurchaseSyncStore;
import app.database.DatabaseKeyManager;
import app.context.ContextHolder;
import app.printer.PrinterSessionManager;
import app.printer.PrinterManager;
import app.printer.PrinterDriver;
import app.device.FeatureDetector;
import analytics.AnalyticsLogger;
import app.currency.NetworkMonitor;
import app.currency.ConnectivityObserver;
import app.transfer.SessionManager;
import app.backup.BackupScheduler;
import app.alerts.ClosingSummaryScheduler;
import app.logging.AppLogger;
import app.language.LanguageManager;
import app.telemetry.TelemetryScheduler;
import app.update.InstalledVersionReader;
import app.update.HostedUpdateManager;
import app.update.InAppUpdater;
import app.update.UpdateStatusHolder;
import app.scan.BarcodeScanner;
import app.stock.ProductViewModel;
import app.stock.StockAuditViewModel;
import app.stock.ProductListViewModel;
import purchase.PurchaseEntryViewModel;
import purchase.PurchaseListViewModel;
import app.orders.OrdersViewModel;
import app.saledetail.SalesHistoryViewModel;
import app.saledetail.SaleDetailViewModel;
import app.support.SupportRequestsViewModel;
import app.support.SupportViewModel;
import app.settings.ui.SettingsViewModel;
import app.pos.ui.PosCartViewModel;
import app.pos.ui.MerchantQrPaymentViewModel;
import app.pos.ui.PrinterViewModel;
import app.sync.ui.SyncQueueViewModel;
import app.sync.SyncScheduler;
import app.sync.SyncManager;

import com.oblelin.datafleepos.data.local.db.AppDatabase;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import dagger.internal.Provider;

public final class SwitchingProvider2 implements Provider<Object> {
        /**
         * Source of every shared dependency; each case calls get() on its provider fields at the
         * moment the view model is built.
         */
        public final AppComponentImpl singletonCImpl;

        /**
         * Owning view model component, read only for its savedStateHandle, in cases 2 and 14.
         */
        public final ViewModelCImpl viewModelCImpl;

        /**
         * Selects the switch branch. Values outside 0 to 29 reach the default branch and throw.
         */
        public final int id;

        public SwitchingProvider2(AppComponentImpl singletonCImpl, ViewModelCImpl viewModelCImpl,
                                  int id) {
            this.singletonCImpl = singletonCImpl;
            this.viewModelCImpl = viewModelCImpl;
            this.id = id;
        }

        @Override
        public Object get() {
            // Every branch uses new, so each call returns a fresh view model. The casts are
            // checked only at run time, so a provider holding a different type fails here with
            // ClassCastException when the view model is built, not at compile time.
            return switch (id) {
                // Reached through viewModelProvider0 under key "app.about.AboutViewModel". It takes four singleton
                // dependencies, including the version reader and hosted update manager that case 5
                // also uses.
                case 0 ->
                        new AboutViewModel((InstalledVersionReader) singletonCImpl.installedVersionReaderProvider.get(), (HostedUpdateManager) singletonCImpl.hostedUpdateManagerProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get());
                // Reached through viewModelProvider1 under key "app.insights.AiInsightsViewModel". It pairs the sales
                // forecaster with the license repository that many other cases also take.
                case 1 ->
                        new AiInsightsViewModel((SalesForecaster) singletonCImpl.salesForecasterProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get());
                // Reached through viewModelProvider2 under key "app.customers.CustomerLedgerViewModel2". It is one of two cases that
                // take the saved-state handle, passed first and read from the owning
                // ViewModelCImpl rather than the app component, so each scope supplies its own
                // handle.
                case 2 ->
                        new CustomerLedgerViewModel2(viewModelCImpl.savedStateHandle, (CustomerManager) singletonCImpl.customerManagerProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get());
                // Reached through viewModelProvider3 under key "app.customers.CustomerLedgerViewModel". It shares the customer
                // manager with case 2 but takes the sync scheduler instead of auth, and no saved
                // state.
                case 3 ->
                        new CustomerLedgerViewModel((CustomerManager) singletonCImpl.customerManagerProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get());
                // Reached through viewModelProvider4 under key "reports.ReportsViewModel". SalesRepository2 comes
                // before SalesRepository, matching the constructor's parameter order.
                case 4 ->
                        new ReportsViewModel((SalesRepository2) singletonCImpl.salesRepository2Provider.get(), (SalesRepository) singletonCImpl.salesRepositoryProvider.get());
                // Reached through viewModelProvider5 under key "app.dashboard.DashboardViewModel". This is the largest
                // constructor, with eighteen arguments. The first is the application context,
                // obtained through provideContext on the context module rather than a provider
                // field; the other seventeen come from app providers.
                case 5 ->
                    new DashboardViewModel(
                            ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                            (AuthRepository) singletonCImpl.authRepositoryProvider.get(),
                            (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(),
                            (ShopRepository) singletonCImpl.shopRepositoryProvider.get(),
                            (HostedUpdateManager) singletonCImpl.hostedUpdateManagerProvider.get(),
                            (InstalledVersionReader) singletonCImpl.installedVersionReaderProvider.get(),
                            (InAppUpdater) singletonCImpl.inAppUpdaterProvider.get(),
                            (SalesRepository2) singletonCImpl.salesRepository2Provider.get(),
                            (SalesRepository) singletonCImpl.salesRepositoryProvider.get(),
                            (CustomerManager) singletonCImpl.customerManagerProvider.get(),
                            (ProductRepository) singletonCImpl.productRepositoryProvider.get(),
                            (SettingsManager) singletonCImpl.settingsManagerProvider.get(),
                            (SyncScheduler) singletonCImpl.syncSchedulerProvider.get(),
                            (SyncManager) singletonCImpl.syncManagerProvider.get(),
                            (SaleSyncRepository) singletonCImpl.saleSyncRepositoryProvider.get(),
                            (NetworkMonitor) singletonCImpl.networkMonitorProvider.get(),
                            (SessionManager) singletonCImpl.sessionManagerProvider.get(),
                            (AppContainer) singletonCImpl.appContainerProvider.get()
                    );
                // Reached through viewModelProvider6 under key "app.dayend.DayEndViewModel". It takes the printer
                // session manager, which cases 14, 19 and 24 also receive.
                case 6 ->
                        new DayEndViewModel((ShiftRepository) singletonCImpl.cashShiftRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (PrinterSessionManager) singletonCImpl.printerSessionManagerProvider.get());
                // Reached through viewModelProvider7 under key "app.diagnostics.DiagnosticsViewModel". It has eight dependencies,
                // including the database key manager, which only this case and case 25 take.
                case 7 ->
                        new DiagnosticsViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (SaleSyncRepository) singletonCImpl.saleSyncRepositoryProvider.get(), (FeatureDetector) singletonCImpl.featureDetectorProvider.get(), (DatabaseKeyManager) singletonCImpl.databaseKeyManagerProvider.get(), (PrinterDriver) singletonCImpl.printerDriverProvider.get(), (InstalledVersionReader) singletonCImpl.installedVersionReaderProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get());
                // Reached through viewModelProvider8 under key "app.expense.viewmodel.ExpenseViewModel". It is the only case built
                // from the expense service alone.
                case 8 ->
                        new ExpenseViewModel((ExpenseService) singletonCImpl.expenseServiceProvider.get());
                // Reached through viewModelProvider9 under key "app.catalogue.ProductSearchViewModel". The catalogue syncer comes
                // before the product repository, the reverse of the order in cases 15 and 16.
                case 9 ->
                        new ProductSearchViewModel((GlobalCatalogSyncer) singletonCImpl.globalCatalogSyncerProvider.get(), (ProductRepository) singletonCImpl.productRepositoryProvider.get());
                // Reached through viewModelProvider10 under key "app.auth.AuthViewModel". It has five dependencies
                // and ends with the app container, which case 5 also passes last.
                case 10 ->
                        new AuthViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get(), (ProductRepository) singletonCImpl.productRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (SyncManager) singletonCImpl.syncManagerProvider.get(), (AppContainer) singletonCImpl.appContainerProvider.get());
                // Reached through viewModelProvider11 under key "app.pos.ui.MerchantQrPaymentViewModel". Its only dependency is
                // the settings manager.
                case 11 ->
                        new MerchantQrPaymentViewModel((SettingsManager) singletonCImpl.settingsManagerProvider.get());
                // Reached through viewModelProvider12 under key "app.support.SupportRequestsViewModel". It takes the context
                // holder, which only case 27 shares.
                case 12 ->
                        new SupportRequestsViewModel((SupportRequestRepository) singletonCImpl.supportRequestRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (ContextHolder) singletonCImpl.contextHolderProvider.get());
                // Reached through viewModelProvider13 under key "app.orders.OrdersViewModel". It takes the purchase sync
                // store, as cases 24 and 25 do.
                case 13 ->
                        new OrdersViewModel((SalesRepository) singletonCImpl.salesRepositoryProvider.get(), (PurchaseSyncStore) singletonCImpl.purchaseSyncStoreProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get());
                // Reached through viewModelProvider14 under key "app.pos.ui.PosCartViewModel". It has twelve arguments,
                // with the saved-state handle tenth, between the printer session manager and the
                // update status holder. This is the other case that reads viewModelCImpl.
                case 14 ->
                        new PosCartViewModel((ProductRepository) singletonCImpl.productRepositoryProvider.get(), (CategoryRepository) singletonCImpl.categoryRepositoryProvider.get(), (SalesRepository) singletonCImpl.salesRepositoryProvider.get(), (CustomerManager) singletonCImpl.customerManagerProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (BarcodeScanner) singletonCImpl.barcodeScannerProvider.get(), (GlobalCatalogSyncer) singletonCImpl.globalCatalogSyncerProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get(), (PrinterSessionManager) singletonCImpl.printerSessionManagerProvider.get(), viewModelCImpl.savedStateHandle, (UpdateStatusHolder) singletonCImpl.updateStatusHolderProvider.get(), (TableOrdersRemote) singletonCImpl.tableOrdersRemoteProvider.get());
                // Reached through viewModelProvider15 under key "app.stock.ProductViewModel". It has five dependencies,
                // among them the printer driver that cases 7 and 16 also use.
                case 15 ->
                        new ProductViewModel((ProductRepository) singletonCImpl.productRepositoryProvider.get(), (PrinterDriver) singletonCImpl.printerDriverProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (GlobalCatalogSyncer) singletonCImpl.globalCatalogSyncerProvider.get(), (CategoryRepository) singletonCImpl.categoryRepositoryProvider.get());
                // Reached through viewModelProvider16 under key "app.stock.ProductListViewModel". It adds the data
                // exporter, which cases 21, 23, 24 and 26 also take.
                case 16 ->
                        new ProductListViewModel((ProductRepository) singletonCImpl.productRepositoryProvider.get(), (GlobalCatalogSyncer) singletonCImpl.globalCatalogSyncerProvider.get(), (DataExporter) singletonCImpl.dataExporterProvider.get(), (PrinterDriver) singletonCImpl.printerDriverProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get());
                // Reached through viewModelProvider17 under key "purchase.PurchaseEntryViewModel". It shares the purchase
                // repository with case 18 and adds the product repository.
                case 17 ->
                        new PurchaseEntryViewModel((PurchaseRepository) singletonCImpl.purchaseRepositoryProvider.get(), (ProductRepository) singletonCImpl.productRepositoryProvider.get());
                // Reached through viewModelProvider18 under key "purchase.PurchaseListViewModel". Its only dependency is the
                // purchase repository.
                case 18 ->
                        new PurchaseListViewModel((PurchaseRepository) singletonCImpl.purchaseRepositoryProvider.get());
                // Reached through viewModelProvider19 under key "app.pos.ui.PrinterViewModel". The application context
                // comes first, then seven providers. The database is read from
                // singletonCImpl.appDatabaseProvider, as case 24
                // also reads.
                case 19 ->
                        new PrinterViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (SalesRepository) singletonCImpl.salesRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (PrinterSessionManager) singletonCImpl.printerSessionManagerProvider.get(), (AnalyticsLogger) singletonCImpl.analyticsLoggerProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (AppDatabase) singletonCImpl.appDatabaseProvider.get());
                // Reached through viewModelProvider20 under key "app.auth.RegisterViewModel". Its only dependency is
                // the auth repository.
                case 20 ->
                        new RegisterViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get());
                // Reached through viewModelProvider21 under key "reports.ReportsViewModel2". Like case 4 it takes
                // SalesRepository2, but it adds the license repository and exporter instead of
                // SalesRepository.
                case 21 ->
                        new ReportsViewModel2((SalesRepository2) singletonCImpl.salesRepository2Provider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (DataExporter) singletonCImpl.dataExporterProvider.get());
                // Reached through viewModelProvider22 under key "app.saledetail.SalesHistoryViewModel". Its five dependencies are
                // the same set as case 23 without the exporter and the sync scheduler.
                case 22 ->
                        new SalesHistoryViewModel((SalesRepository) singletonCImpl.salesRepositoryProvider.get(), (CustomerManager) singletonCImpl.customerManagerProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get());
                // Reached through viewModelProvider23 under key "app.saledetail.SaleDetailViewModel". It takes the five
                // dependencies of case 22 plus the exporter and sync scheduler, in a different
                // order, so arguments cannot be copied between the two lines unchanged.
                case 23 ->
                        new SaleDetailViewModel((SalesRepository) singletonCImpl.salesRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (DataExporter) singletonCImpl.dataExporterProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (CustomerManager) singletonCImpl.customerManagerProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get());
                // Reached through viewModelProvider24 under key "app.settings.ui.SettingsViewModel". It has fourteen
                // arguments, and is the only case that uses the backup manager, the backup
                // restorer, the backup scheduler and the printer manager.
                case 24 ->
                        new SettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (DataExporter) singletonCImpl.dataExporterProvider.get(), (BackupManager) singletonCImpl.backupManagerProvider.get(), (BackupRestorer) singletonCImpl.backupRestorerProvider.get(), (BackupScheduler) singletonCImpl.backupSchedulerProvider.get(), (PrinterManager) singletonCImpl.printerManagerProvider.get(), (PrinterSessionManager) singletonCImpl.printerSessionManagerProvider.get(), (LanguageManager) singletonCImpl.languageManagerProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (AppDatabase) singletonCImpl.appDatabaseProvider.get(), (AppContainer) singletonCImpl.appContainerProvider.get(), (PurchaseSyncStore) singletonCImpl.purchaseSyncStoreProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get());
                // Reached through viewModelProvider25 under key "app.auth.SessionViewModel". It has thirteen
                // arguments. The notification DAO comes from the static
                // AppComponentImpl.notificationDao call rather than a provider field, so
                // that call is made every time this case runs.
                case 25 ->
                        new SessionViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get(), (TelemetryScheduler) singletonCImpl.telemetrySchedulerProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get(), (SyncManager) singletonCImpl.syncManagerProvider.get(), (PurchaseSyncStore) singletonCImpl.purchaseSyncStoreProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (ProductRepository) singletonCImpl.productRepositoryProvider.get(), (ClosingSummaryScheduler) singletonCImpl.closingSummarySchedulerProvider.get(), (AppContainer) singletonCImpl.appContainerProvider.get(), (DatabaseKeyManager) singletonCImpl.databaseKeyManagerProvider.get(), (AppLogger) singletonCImpl.loggerProvider.get(), AppComponentImpl.notificationDao(singletonCImpl), (ConnectivityObserver) singletonCImpl.connectivityObserverProvider.get());
                // Reached through viewModelProvider26 under key "app.stock.StockAuditViewModel". The application context
                // is followed by the product repository, the exporter and the catalogue syncer.
                case 26 ->
                        new StockAuditViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (ProductRepository) singletonCImpl.productRepositoryProvider.get(), (DataExporter) singletonCImpl.dataExporterProvider.get(), (GlobalCatalogSyncer) singletonCImpl.globalCatalogSyncerProvider.get());
                // Reached through viewModelProvider27 under key "app.support.SupportViewModel". It has seven dependencies,
                // including the attachment uploader, the password reset listener and the system
                // log repository, which no other case takes.
                case 27 ->
                        new SupportViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get(), (SupportRequestRepository) singletonCImpl.supportRequestRepositoryProvider.get(), (BugReportRemoteDataSource) singletonCImpl.passwordResetDialogListenerProvider.get(), (SupportAttachmentUploader) singletonCImpl.supportAttachmentUploaderProvider.get(), (SystemLogRepository) singletonCImpl.systemLogRepositoryProvider.get(), (ContextHolder) singletonCImpl.contextHolderProvider.get());
                // Reached through viewModelProvider28 under key "app.sync.ui.SyncQueueViewModel". It takes both the sync
                // scheduler and the sync manager, as cases 5 and 25 do.
                case 28 ->
                        new SyncQueueViewModel((SaleSyncRepository) singletonCImpl.saleSyncRepositoryProvider.get(), (SyncScheduler) singletonCImpl.syncSchedulerProvider.get(), (SyncManager) singletonCImpl.syncManagerProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get(), (SettingsManager) singletonCImpl.settingsManagerProvider.get());
                // Reached through viewModelProvider29 under key "reports.ThirtyDayViewModel", the last entry in both key
                // lists. Its only dependency is SalesRepository2.
                case 29 ->
                        new ThirtyDayViewModel((SalesRepository2) singletonCImpl.salesRepository2Provider.get());
                // ViewModelCImpl only creates ids 0 to 29, so reaching this branch means the ids
                // and the cases no longer line up.
                default -> throw new AssertionError(id);
            };
        }
    }
