/*
 * Abstract base for fragment components that gathers the app's fragment entry points from many
 * feature packages together with Hilt's fragment component contracts, so this class depends on all
 * of those packages. It holds no code. FragmentComponentImpl, its concrete subclass here, supplies
 * the two methods the Hilt contracts need: the view model factory for
 * DefaultViewModelFactories.FragmentEntryPoint, and the view builder for
 * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
 */
package app.activitytasks;

import app.about.AboutEntryPoint;
import app.about.AboutFragmentEntryPoint;
import app.auth.LoginFragmentEntryPoint;
import app.auth.AuthFragmentEntryPoint;
import app.auth.SplashFragmentEntryPoint;
import app.catalogue.CatalogueBrowserEntryPoint;
import app.customers.CustomerAddEntryPoint;
import app.customers.CustomerDetailEntryPoint;
import app.customers.CustomersEntryPoint;
import app.dashboard.DashboardFragmentEntryPoint;
import app.dashboard.SyncFragmentEntryPoint;
import app.dayend.DayEndFragmentEntryPoint;
import app.diagnostics.DiagnosticsEntryPoint;
import app.expense.viewmodel.ExpensesFragmentEntryPoint;
import app.insights.FragmentEntryPoint2;
import app.insights.InsightsEntryPoint;
import app.notifications.NotificationsEntryPoint;
import app.onboarding.OnboardingEntryPoint;
import app.onboarding.OnboardingFragmentEntryPoint;
import app.onboarding.OnboardingStepEntryPoint;
import app.orders.OrdersFragmentEntryPoint;
import app.orders.OrdersListEntryPoint;
import app.pos.ui.CategoryEntryPoint;
import app.pos.ui.FragmentEntryPoint;
import app.pos.ui.PaymentDialogEntryPoint;
import app.pos.ui.PaymentDialogEntryPoint2;
import app.pos.ui.PosFragmentEntryPoint;
import app.pos.ui.PosFragmentEntryPoint2;
import app.pos.ui.PosViewModelEntryPoint;
import app.pos.ui.ReceiptPreviewEntryPoint;
import app.pos.ui.SettingsEntryPoint;
import app.saledetail.SaleDetailEntryPoint;
import app.saledetail.SalesHistoryEntryPoint;
import app.stock.FragmentEntryPoint3;
import app.stock.ProductEditEntryPoint;
import app.stock.ProductListFragmentEntryPoint;
import app.stock.StockAuditEntryPoint;
import app.settings.ui.PrinterSetupEntryPoint;
import app.settings.ui.PrivacyDataEntryPoint;
import app.settings.ui.BackupRestoreEntryPoint;
import app.settings.ui.StaffModeSettingsEntryPoint;
import app.settings.ui.ProductsDataEntryPoint;
import app.settings.ui.SettingsFragmentEntryPoint;
import app.settings.ui.StoreProfileFragmentEntryPoint;
import app.settings.ui.PaymentSetupEntryPoint;
import app.settings.ui.PremiumUpgradeEntryPoint;
import app.support.RequestsFragmentEntryPoint;
import app.support.SupportFragmentEntryPoint;
import app.support.TicketFragmentEntryPoint;
import app.sync.ui.SyncQueueFragmentComponent;
import app.update.UpdateEntryPoint;
import purchase.PurchaseEntryEntryPoint;
import purchase.PurchaseListEntryPoint;
import reports.DailySalesFragmentInjector;
import reports.ReportsFragmentInjector;
import reports.TopProductsFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The body is empty and FragmentComponentImpl overrides only getHiltInternalFactoryFactory and
 * viewWithFragmentComponentBuilder, so any abstract method added to one of these interfaces needs
 * a matching override there or compilation fails. The name app.pos.ui.FragmentEntryPoint is
 * written in full although it is imported; it is a different interface from FragmentEntryPoint2 in
 * app.insights and FragmentEntryPoint3 in app.stock. Several names differ only by a trailing 2,
 * such as PosFragmentEntryPoint and PosFragmentEntryPoint2; each is a separate interface, so
 * removing one leaves the other in place.
 */
public abstract class FragmentComponentBase implements UpdateEntryPoint, AboutEntryPoint, AboutFragmentEntryPoint, LoginFragmentEntryPoint, AuthFragmentEntryPoint, SplashFragmentEntryPoint, CustomerAddEntryPoint, CustomerDetailEntryPoint, CustomersEntryPoint, DashboardFragmentEntryPoint, SyncFragmentEntryPoint, DayEndFragmentEntryPoint, DiagnosticsEntryPoint, ExpensesFragmentEntryPoint, InsightsEntryPoint, FragmentEntryPoint2, NotificationsEntryPoint, OnboardingEntryPoint, OnboardingFragmentEntryPoint, OnboardingStepEntryPoint, OrdersFragmentEntryPoint, OrdersListEntryPoint, PosViewModelEntryPoint, SettingsEntryPoint, CategoryEntryPoint, PosFragmentEntryPoint2, PaymentDialogEntryPoint2, app.pos.ui.FragmentEntryPoint, PaymentDialogEntryPoint, PosFragmentEntryPoint, ReceiptPreviewEntryPoint, ProductEditEntryPoint, ProductListFragmentEntryPoint, FragmentEntryPoint3, StockAuditEntryPoint, PurchaseEntryEntryPoint, PurchaseListEntryPoint, DailySalesFragmentInjector, ReportsFragmentInjector, TopProductsFragmentInjector, SaleDetailEntryPoint, SalesHistoryEntryPoint, PrinterSetupEntryPoint, PrivacyDataEntryPoint, BackupRestoreEntryPoint, StaffModeSettingsEntryPoint, ProductsDataEntryPoint, SettingsFragmentEntryPoint, StoreProfileFragmentEntryPoint, PaymentSetupEntryPoint, PremiumUpgradeEntryPoint, CatalogueBrowserEntryPoint, RequestsFragmentEntryPoint, SupportFragmentEntryPoint, TicketFragmentEntryPoint, SyncQueueFragmentComponent, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
