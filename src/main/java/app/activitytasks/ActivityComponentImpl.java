/*
 * Activity-level dependency component: it keeps the app and activity-retained components it was
 * built from and passes them on to each child builder it creates. Fragment builders get all three
 * references, view model builders get the app and retained ones, and view builders get none.
 * getViewModelKeys and getHiltInternalFactoryFactory work as a pair: the factory is created from
 * the key map together with a fresh view model component builder.
 */
package app.activitytasks;

import fragmentbuilder.FragmentCBuilder;
import viewbuilder.ViewComponentBuilderImpl;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Map;

public final class ActivityComponentImpl extends ActivityComponentBase {
    /**
     * Self-reference, so child builders can be handed this component under the same field name as
     * the other two.
     */
    public final ActivityComponentImpl activityCImpl = this;
    public final AppComponentImpl singletonCImpl;
    public final ActivityRetainedComponentImpl activityRetainedCImpl;

    public ActivityComponentImpl(AppComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // A new FragmentCBuilder on every call. Its fields are set directly rather than through a
      // constructor, so leaving out one assignment leaves that field null.
      FragmentCBuilder builder = new FragmentCBuilder();
      builder.singletonCImpl = singletonCImpl;
      builder.activityRetainedCImpl = activityRetainedCImpl;
      builder.activityCImpl = activityCImpl;
      return builder;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new key map and a new ViewModelComponentBuilderImpl, and nothing is
      // cached between calls.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl);
    }

    /** Keys of the view model classes this activity's factory may create. */
    @SuppressWarnings("unchecked")
    @Override
    public Map getViewModelKeys() {
      // 30 is the number of keys added below. The same thirty strings, in the same order, appear
      // in ViewModelCImpl.getHiltViewModelMap, so adding or removing a view model means changing
      // both lists and both counts.
      MapBuilder<String, Boolean> builder = MapBuilder.newMapBuilder(30);
      // Every key is given the same Boolean.TRUE, so only the set of key strings carries
      // information.
      Boolean present = Boolean.TRUE;
      builder.put("app.about.AboutViewModel", present);
      builder.put("app.insights.AiInsightsViewModel", present);
      builder.put("app.customers.CustomerLedgerViewModel2", present);
      builder.put("app.customers.CustomerLedgerViewModel", present);
      builder.put("reports.ReportsViewModel", present);
      builder.put("app.dashboard.DashboardViewModel", present);
      builder.put("app.dayend.DayEndViewModel", present);
      builder.put("app.diagnostics.DiagnosticsViewModel", present);
      builder.put("app.expense.viewmodel.ExpenseViewModel", present);
      builder.put("app.catalogue.ProductSearchViewModel", present);
      builder.put("app.auth.AuthViewModel", present);
      builder.put("app.pos.ui.MerchantQrPaymentViewModel", present);
      builder.put("app.support.SupportRequestsViewModel", present);
      builder.put("app.orders.OrdersViewModel", present);
      builder.put("app.pos.ui.PosCartViewModel", present);
      builder.put("app.stock.ProductViewModel", present);
      builder.put("app.stock.ProductListViewModel", present);
      builder.put("purchase.PurchaseEntryViewModel", present);
      builder.put("purchase.PurchaseListViewModel", present);
      builder.put("app.pos.ui.PrinterViewModel", present);
      builder.put("app.auth.RegisterViewModel", present);
      builder.put("reports.ReportsViewModel2", present);
      builder.put("app.saledetail.SalesHistoryViewModel", present);
      builder.put("app.saledetail.SaleDetailViewModel", present);
      builder.put("app.settings.ui.SettingsViewModel", present);
      builder.put("app.auth.SessionViewModel", present);
      builder.put("app.stock.StockAuditViewModel", present);
      builder.put("app.support.SupportViewModel", present);
      builder.put("app.sync.ui.SyncQueueViewModel", present);
      builder.put("reports.ThirtyDayViewModel", present);
      Map<String, Boolean> keys = builder.build();
      return LazyClassKeyMap.of(keys);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilderImpl();
    }
}
