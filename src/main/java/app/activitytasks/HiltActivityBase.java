/*
 * Hilt injection base of MainActivity, the form the Hilt Gradle plugin would have generated for an
 * @AndroidEntryPoint activity. When the activity's context becomes available (inside
 * super.onCreate) it injects MainActivity's fields from the singleton component behind the
 * activity component, once. The component manager is created lazily under lock. The saved-state
 * handle holder is set up in onCreate and cleared in onDestroy, and the default view model factory
 * is wrapped with Hilt's activity factory, so Hilt view models get injected constructors.
 */
package app.activitytasks;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.oblelin.datafleepos.MainActivity;

import analytics.AnalyticsLogger;
import app.billing.BillingManager;
import app.billing.PlayPurchaseReconciler;
import app.currency.NetworkMonitor;
import app.database.DatabaseKeyManager;
import app.device.FeatureDetector;
import app.license.PurchaseSyncStore;
import app.logging.AppLogger;
import app.messaging.fcm.DeviceIdentifier;
import app.printer.PrinterSessionManager;
import app.repository.AppContainer;
import app.repository.AuthRepository;
import app.repository.LicenseRepository;
import app.repository.SettingsManager;
import app.scan.ScanBuffer;
import app.sync.RealtimeSyncManager;
import app.sync.SyncManager;
import app.sync.SyncScheduler;
import app.telemetry.TelemetryScheduler;
import app.transfer.SessionExpiryMonitor;
import app.update.InAppUpdater;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Only MainActivity can extend this class: inject casts this to MainActivity, so any other
 * subclass would fail with a ClassCastException during its first onCreate.
 */
public abstract class HiltActivityBase extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Set in onCreate only when the application is a Hilt component manager; otherwise it stays
     * null, which is why onDestroy tests it before clearing.
     */
    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile, so the unlocked first read in componentManager cannot see a manager that another
     * thread has not finished publishing.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Guards only the creation of the component manager.
     */
    public final Object lock = new Object();
    /**
     * Makes every call to inject after the first one a no-op.
     */
    public boolean injected = false;

    public HiltActivityBase() {
        super();
        // Registered in the constructor because ComponentActivity dispatches context-available
        // listeners at the start of its onCreate, so MainActivity's injected fields are all set
        // once its own super.onCreate call returns.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because injection happens inside it; componentManager below then returns the
        // manager that inject already created.
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // A holder that reports itself invalid gets the activity's default view model creation
            // extras, which Hilt uses to build SavedStateHandle values for view models.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is cleared after the superclass has finished destroying; the null test covers
        // applications that are not Hilt component managers.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked creation: the fast path skips the lock once the manager exists, and the
        // second test inside the lock stops two racing threads from creating two managers.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        // Creates the manager on first use, which lets inject call this from the context listener
        // before the onCreate body below runs.
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory handles Hilt view models and passes every other class to the superclass
        // factory given here.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** Injects MainActivity's fields once, from the singleton component's providers. */
    public void inject() {
        if (injected) {
            return;
        }
        // The flag is set before any provider is read, so if a provider throws, later calls return
        // at once and the remaining fields are never assigned.
        injected = true;
        ActivityEntryPoint entryPoint = (ActivityEntryPoint) generatedComponent();
        MainActivity activity = (MainActivity) UnsafeCasts.unsafeCast(this);
        // The activity component holds the application-wide component in singletonCImpl, and every
        // field below comes from that component's providers.
        AppComponentImpl component = ((ActivityComponentImpl) entryPoint).singletonCImpl;
        // Each field takes one get from the singleton provider of its type, in this fixed order.
        activity.deviceCapabilityManager = (FeatureDetector) component.featureDetectorProvider.get();
        activity.telemetry = (AnalyticsLogger) component.analyticsLoggerProvider.get();
        activity.barcodeWedgeInterceptor = (ScanBuffer) component.scanBufferProvider.get();
        activity.storeSetupManager = (PrinterSessionManager) component.printerSessionManagerProvider.get();
        activity.appLogger = (AppLogger) component.loggerProvider.get();
        activity.realtimeFirestoreSyncManager = (RealtimeSyncManager) component.realtimeSyncManagerProvider.get();
        activity.authRepository = (AuthRepository) component.authRepositoryProvider.get();
        activity.inAppUpdateManager = (InAppUpdater) component.inAppUpdaterProvider.get();
        activity.printerManager = (SettingsManager) component.settingsManagerProvider.get();
        activity.sessionTimeoutManager = (LicenseRepository) component.licenseRepositoryProvider.get();
        activity.staffRoleController = (SyncScheduler) component.syncSchedulerProvider.get();
        activity.syncManager = (SyncManager) component.syncManagerProvider.get();
        activity.telemetryScheduler = (TelemetryScheduler) component.telemetrySchedulerProvider.get();
        activity.kioskController = (AppContainer) component.appContainerProvider.get();
        activity.sessionPreferences = (PurchaseSyncStore) component.purchaseSyncStoreProvider.get();
        activity.shopConfig = (SessionExpiryMonitor) component.sessionExpiryMonitorProvider.get();
        activity.presenceManager = (PresenceManager) component.presenceManagerProvider.get();
        activity.deviceTokenManager = (DeviceIdentifier) component.deviceIdentifierProvider.get();
        activity.databaseEncryptionManager = (DatabaseKeyManager) component.databaseKeyManagerProvider.get();
        activity.networkStatusTracker = (PlayPurchaseReconciler) component.playPurchaseReconcilerProvider.get();
        activity.orientationLock = (BillingManager) component.billingManagerProvider.get();
        activity.networkMonitor = (NetworkMonitor) component.networkMonitorProvider.get();
    }
}
