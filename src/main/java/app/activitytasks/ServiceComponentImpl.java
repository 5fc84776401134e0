/*
 * Service-level component over the app component: it injects the services' fields from the
 * singleton providers, as Hilt's generated component does through the services' entry points.
 */
package app.activitytasks;

import app.alerts.OrderNotifier;
import app.license.PurchaseSyncStore;
import app.messaging.fcm.DeviceIdentifier;
import app.messaging.fcm.FcmServiceEntryPoint;
import app.printer.PrinterEntryPoint;
import app.printer.PrinterSessionManager;
import app.repository.AuthRepository;
import app.repository.LicenseRepository;
import app.sync.SyncScheduler;
import com.oblelin.datafleepos.fcm.OblelinFirebaseMessagingService;
import com.oblelin.datafleepos.hardware.printer.PrinterSessionService;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ServiceComponentImpl implements FcmServiceEntryPoint,PrinterEntryPoint,ServiceComponent,GeneratedComponent {
    public final AppComponentImpl singletonCImpl;

    public ServiceComponentImpl(AppComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectOblelinFirebaseMessagingService(OblelinFirebaseMessagingService service) {
      service.settingsRepository = (DeviceIdentifier) singletonCImpl.deviceIdentifierProvider.get();
      service.customerOrderNotifier = (OrderNotifier) singletonCImpl.orderNotifierProvider.get();
      service.syncScheduler = (SyncScheduler) singletonCImpl.syncSchedulerProvider.get();
      service.authRepository = (AuthRepository) singletonCImpl.authRepositoryProvider.get();
      service.licenseRepository = (LicenseRepository) singletonCImpl.licenseRepositoryProvider.get();
      service.sessionPreferences = (PurchaseSyncStore) singletonCImpl.purchaseSyncStoreProvider.get();
      service.notificationDao = AppComponentImpl.notificationDao(singletonCImpl);
    }

    @Override
    public void injectPrinterSessionService(PrinterSessionService service) {
      service.printerManager = (PrinterSessionManager) singletonCImpl.printerSessionManagerProvider.get();
    }

}
