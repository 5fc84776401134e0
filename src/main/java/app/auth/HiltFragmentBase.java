/*
 * Gives six fragment screens one Hilt injection base, where kind, fixed at construction, picks the
 * layout handed to Fragment and the concrete fragment type each branch casts to. Attaching builds
 * a context wrapper once, then pulls dependencies from the singleton component into the concrete
 * fragment's fields, with injected making that happen once even when both onAttach overloads run.
 * The component manager is created lazily under lock and backs componentManager,
 * generatedComponent and injection. getContext, onGetLayoutInflater and
 * getDefaultViewModelProviderFactory hand out Hilt-wrapped objects, so code inside the fragment
 * resolves through Hilt.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment;
import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment;
import com.oblelin.pos.R;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.activitytasks.AppComponentImpl;
import app.activitytasks.FragmentComponentImpl;
import app.dashboard.DashboardFragmentEntryPoint;
import app.onboarding.OnboardingStepEntryPoint;
import app.onboarding.OnboardingEntryPoint;
import app.stock.ProductEditEntryPoint;
import app.settings.ui.StoreProfileFragmentEntryPoint;
import app.repository.AppContainer;
import app.repository.DuesRecoveryRepository;
import app.repository.LicenseRepository;
import app.repository.NotificationRepository;
import app.repository.ProductRepository;
import app.repository.SettingsManager;
import app.device.FeatureDetector;
import app.remote.FirebaseReadinessChecker;
import app.pos.ui.ReceiptFormatter;
import app.scan.BarcodeScanner;
import app.scan.ScanBuffer;
import app.storage.OnboardingTourPrefs;
import app.storage.ProductDraftStore;
import app.update.InAppUpdater;
import app.printer.PrinterManager;
import app.catalog.CatalogMemory;
import imaging.ImageProcessor;

/**
 * Shared Hilt base for several fragments; {@code kind} selects which fragment
 * (0 register, 1 dashboard, 2 order mode, 3 wizard, 4 product edit, other store profile).
 */
public abstract class HiltFragmentBase extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Hilt wrapper around the framework context. The first init call while attached builds it, and
     * it is kept afterwards because every init method returns early once it is non-null.
     */
    public ContextWrapper contextWrapper;
    /**
     * Result of FragmentGetContextFix for the attach context, recorded together with the wrapper;
     * getContext reads it only when the fragment no longer has a framework context.
     */
    public boolean fragmentGetContextFixDisabled;
    /**
     * volatile so that a thread passing the unlocked null check in the lazy getters sees a fully
     * constructed manager written inside the lock; without it, double-checked creation could
     * expose a partly built object.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Never reassigned, so an instance takes the same branch in every switch below for its whole
     * life.
     */
    public final int kind;
    /**
     * Private monitor used only to create componentManager, so outside code that locks on the
     * fragment itself cannot contend with it.
     */
    public final Object lock;
    /**
     * Set to true before any field is assigned, so a second attach, or the Context overload
     * running after the Activity overload, skips injection.
     */
    public boolean injected;

    public HiltFragmentBase(int kind) {
        // The layout is chosen inside the super call, before any field of this class is set, so it
        // depends only on the argument; 0 and any value not listed give the register layout.
        super(kind == 1 ? R.layout.fragment_dashboard
                : kind == 2 ? R.layout.fragment_onboarding_order_mode
                : kind == 3 ? R.layout.fragment_onboarding_wizard
                : kind == 4 ? R.layout.fragment_product_edit
                : kind == 5 ? R.layout.fragment_store_profile
                : R.layout.fragment_register);
        this.kind = kind;
        lock = new Object();
        injected = false;
    }

    /**
     * The same double-checked creation that getComponentManager spells out inline for the other
     * kinds; kind 3 routes here, and it writes the shared componentManager field.
     */
    private final FragmentComponentManager onboardingWizardComponentManager() {
        if (componentManager == null) {
            Object monitor;
            monitor = lock;
            // The second check inside the lock stops two threads that both saw null from each
            // building a manager and one overwriting the other.
            synchronized (monitor) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    /**
     * Kind 4's copy of the same lazy creation; both helpers and the inline branches fill one
     * field.
     */
    private final FragmentComponentManager productEditComponentManager() {
        if (componentManager == null) {
            Object monitor;
            monitor = lock;
            synchronized (monitor) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final GeneratedComponentManager componentManager() {
        switch (kind) {
            case 0:
                return getComponentManager();
            case 1:
                return getComponentManager();
            case 2:
                return getComponentManager();
            case 3:
                return getComponentManager();
            case 4:
                return getComponentManager();
            default:
                return getComponentManager();
        }
    }

    @Override
    public final Object generatedComponent() {
        switch (kind) {
            case 0:
                return getComponentManager().generatedComponent();
            case 1:
                return getComponentManager().generatedComponent();
            case 2:
                return getComponentManager().generatedComponent();
            case 3:
                return getComponentManager().generatedComponent();
            case 4:
                return getComponentManager().generatedComponent();
            default:
                return getComponentManager().generatedComponent();
        }
    }

    @Override
    public final Context getContext() {
        // With no framework context, this returns null unless the get-context fix is disabled. In
        // that case init leaves the existing wrapper alone, and the wrapper from the earlier
        // attach is returned, so code running after detach still gets a context.
        switch (kind) {
            case 0:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        // Usually a no-op because onAttach has already built the wrapper. It
                        // builds one only if getContext is reached while attached but before
                        // onAttach got to its own init call, for example from within
                        // super.onAttach.
                        initRegisterContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
            case 1:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        initDashboardContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
            case 2:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        initOrderModeContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
            case 3:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        initWizardContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
            case 4:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        initProductEditContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
            default:
                {
                    ContextWrapper wrapper;
                    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
                        wrapper = null;
                    } else {
                        initStoreProfileContext();
                        wrapper = contextWrapper;
                    }
                    return wrapper;
                }
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Every kind wraps the default factory with Hilt's fragment factory, so view models
        // declared for Hilt get injected constructors while other view models still come from the
        // default factory.
        switch (kind) {
            case 0:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 1:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 2:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 3:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 4:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            default:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
        }
    }

    /** Lazily creates the component manager (double-checked on {@code lock}). */
    public final FragmentComponentManager getComponentManager() {
        // Kinds 3 and 4 delegate to private helpers with the same logic; every path fills the
        // single componentManager field.
        switch (kind) {
            case 0:
                // The unlocked check keeps the common path free of locking once the manager
                // exists; only the first callers reach the synchronized block.
                if (componentManager == null) {
                    Object monitor;
                    monitor = lock;
                    synchronized (monitor) {
                        if (componentManager == null) {
                            componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return componentManager;
            case 1:
                if (componentManager == null) {
                    Object monitor;
                    monitor = lock;
                    synchronized (monitor) {
                        if (componentManager == null) {
                            componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return componentManager;
            case 2:
                if (componentManager == null) {
                    Object monitor;
                    monitor = lock;
                    synchronized (monitor) {
                        if (componentManager == null) {
                            componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return componentManager;
            case 3:
                return onboardingWizardComponentManager();
            case 4:
                return productEditComponentManager();
            default:
                if (componentManager == null) {
                    Object monitor;
                    monitor = lock;
                    synchronized (monitor) {
                        if (componentManager == null) {
                            componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return componentManager;
        }
    }

    /**
     * All six init methods behave alike. On the first call they wrap super.getContext with Hilt
     * and record the fix flag for that same context. Later calls change nothing, so calling init
     * from both onAttach overloads and from getContext does no extra work.
     */
    public void initOrderModeContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Queried with the unwrapped framework context, the same one the wrapper was built
            // around, not with the wrapper.
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initWizardContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initProductEditContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initRegisterContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        switch (kind) {
            case 0:
            case 2:
                // RegisterFragment and OnboardingOrderModeFragment extend HiltFragment now; their
                // first-commit branches stand in HiltFragmentBaseUnbuilt.java, out of the build.
                throw new IllegalStateException("HiltFragmentBase kind " + kind);
            case 1:
                super.onAttach(context);
                initDashboardContext();
                // Kinds 1, 3, 4 and all others go through inject(), whose own injected check makes
                // repeat calls do nothing.
                inject();
                return;
            case 3:
                super.onAttach(context);
                initWizardContext();
                inject();
                return;
            case 4:
                super.onAttach(context);
                initProductEditContext();
                inject();
                return;
            default:
                super.onAttach(context);
                initStoreProfileContext();
                inject();
                return;
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        switch (kind) {
            case 0:
                {
                    // Clones the inflater the framework would use into one bound to a Hilt wrapper
                    // built from that inflater, so views inflated for this fragment see its Hilt
                    // context; every kind does the same.
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
            case 1:
                {
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
            case 2:
                {
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
            case 3:
                {
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
            case 4:
                {
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
            default:
                {
                    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
                }
        }
    }

    /**
     * Store-profile init, with the same once-only behaviour as the others.
     */
    public void initStoreProfileContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Dashboard init, with the same once-only behaviour as the others.
     */
    public void initDashboardContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /** Injects the fragment's dependencies once. */
    public void inject() {
        // Only kinds 1, 3 and 4 have their own branch. Every other value, including 0 and 2, lands
        // in default and casts to the store-profile entry point, which is why onAttach handles
        // kinds 0 and 2 inline and never calls this method for them.
        switch (kind) {
            case 1:
                if (!injected) {
                    injected = true;
                    DashboardFragmentEntryPoint entryPoint = (DashboardFragmentEntryPoint) generatedComponent();
                    DashboardFragment fragment = (DashboardFragment) UnsafeCasts.unsafeCast(this);
                    // Providers are reached through singletonCImpl of the concrete fragment
                    // component, so generatedComponent must return a FragmentComponentImpl or this
                    // cast throws.
                    AppComponentImpl component = ((FragmentComponentImpl) entryPoint).singletonCImpl;
                    ProductDraftStore productDraftStore = (ProductDraftStore) component.productDraftStoreProvider.get();
                    fragment.getClass();
                    fragment.productRepository = (ProductRepository) component.productRepositoryProvider.get();
                    fragment.barcodeScanner = (BarcodeScanner) component.barcodeScannerProvider.get();
                    fragment.inAppUpdater = (InAppUpdater) component.inAppUpdaterProvider.get();
                    fragment.licenseRepository = (LicenseRepository) component.licenseRepositoryProvider.get();
                    fragment.duesRecoveryRepository = (DuesRecoveryRepository) component.duesRecoveryRepositoryProvider.get();
                    fragment.notificationRepository = (NotificationRepository) component.notificationRepositoryProvider.get();
                    fragment.firebaseReadinessChecker = (FirebaseReadinessChecker) component.firebaseReadinessCheckerProvider.get();
                }
                return;
            case 3:
                if (!injected) {
                    injected = true;
                    OnboardingEntryPoint entryPoint = (OnboardingEntryPoint) generatedComponent();
                    OnboardingWizardFragment fragment = (OnboardingWizardFragment) UnsafeCasts.unsafeCast(this);
                    AppComponentImpl component = ((FragmentComponentImpl) entryPoint).singletonCImpl;
                    OnboardingTourPrefs onboardingTourPrefs = (OnboardingTourPrefs) component.onboardingTourPrefsProvider.get();
                    fragment.getClass();
                    fragment.repository = (ProductRepository) component.productRepositoryProvider.get();
                    fragment.settingsRepository = (SettingsManager) component.settingsManagerProvider.get();
                }
                return;
            case 4:
                if (!injected) {
                    injected = true;
                    ProductEditEntryPoint entryPoint = (ProductEditEntryPoint) generatedComponent();
                    ProductEditFragment fragment = (ProductEditFragment) UnsafeCasts.unsafeCast(this);
                    AppComponentImpl component = ((FragmentComponentImpl) entryPoint).singletonCImpl;
                    fragment.featureDetector = (FeatureDetector) component.featureDetectorProvider.get();
                    fragment.barcodeScanner = (BarcodeScanner) component.barcodeScannerProvider.get();
                    fragment.scanBuffer = (ScanBuffer) component.scanBufferProvider.get();
                    fragment.imageOperation = (ImageProcessor) component.imageOperationProvider.get();
                    fragment.catalogMemory = (CatalogMemory) component.catalogMemoryProvider.get();
                    fragment.firebaseReadinessChecker = (FirebaseReadinessChecker) component.firebaseReadinessCheckerProvider.get();
                    fragment.receiptFormatter = (ReceiptFormatter) component.receiptFormatterProvider.get();
                    fragment.productRepository = (ProductRepository) component.productRepositoryProvider.get();
                    fragment.categoryRepository = (app.repository.CategoryRepository) component.categoryRepositoryProvider.get();
                    fragment.analyticsTracker = (analytics.AnalyticsLogger) component.analyticsLoggerProvider.get();
                    fragment.onboardingPreferences = (OnboardingTourPrefs) component.onboardingTourPrefsProvider.get();
                    fragment.productDraftPreferences = (app.storage.ProductDraftStore) component.productDraftStoreProvider.get();
                }
                return;
            default:
                if (!injected) {
                    injected = true;
                    StoreProfileFragmentEntryPoint entryPoint = (StoreProfileFragmentEntryPoint) generatedComponent();
                    StoreProfileFragment fragment = (StoreProfileFragment) UnsafeCasts.unsafeCast(this);
                    AppComponentImpl component = ((FragmentComponentImpl) entryPoint).singletonCImpl;
                    fragment.settingsStore = (LicenseRepository) component.licenseRepositoryProvider.get();
                    fragment.uploadHandler = (PrinterManager) component.printerManagerProvider.get();
                }
                return;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        switch (kind) {
            case 0:
            case 2:
                // RegisterFragment and OnboardingOrderModeFragment extend HiltFragment now; their
                // first-commit branches stand in HiltFragmentBaseUnbuilt.java, out of the build.
                throw new IllegalStateException("HiltFragmentBase kind " + kind);
            case 1:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    initDashboardContext();
                    // Same path as the Context overload, so the dashboard is injected whichever
                    // overload runs first.
                    inject();
                    return;
                }
            case 3:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    initWizardContext();
                    inject();
                    return;
                }
            case 4:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    initProductEditContext();
                    inject();
                    return;
                }
            default:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    initStoreProfileContext();
                    inject();
                    return;
                }
        }
    }
}
