/*
 * One view model scope: it keeps the saved-state handle given by ViewModelComponentBuilderImpl and
 * thirty SwitchingProvider2 instances, ids 0 to 29, each able to build one view model class.
 * getHiltViewModelMap hands out those providers under thirty key strings that match
 * ActivityComponentImpl.getViewModelKeys in value and order. No view model is built here; building
 * happens only when a provider's get() is called.
 */
package app.activitytasks;

import androidx.lifecycle.SavedStateHandle;


import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Collections;
import java.util.Map;

public final class ViewModelCImpl extends ViewModelFactoryComponent {
    /**
     * Per-scope handle read by SwitchingProvider2 cases 2 and 14. ViewModelComponentBuilderImpl
     * rejects null before passing it here.
     */
    public final SavedStateHandle savedStateHandle;

    /**
     * The field numbered n holds the provider built with id n. That number is the only link to the
     * matching switch branch, so a renumbered field must keep the id in its constructor call.
     */
    public final SwitchingProvider2 viewModelProvider0;

    public final SwitchingProvider2 viewModelProvider1;

    public final SwitchingProvider2 viewModelProvider2;

    public final SwitchingProvider2 viewModelProvider3;

    public final SwitchingProvider2 viewModelProvider4;

    public final SwitchingProvider2 viewModelProvider5;

    public final SwitchingProvider2 viewModelProvider6;

    public final SwitchingProvider2 viewModelProvider7;

    public final SwitchingProvider2 viewModelProvider8;

    public final SwitchingProvider2 viewModelProvider9;

    public final SwitchingProvider2 viewModelProvider10;

    public final SwitchingProvider2 viewModelProvider11;

    public final SwitchingProvider2 viewModelProvider12;

    public final SwitchingProvider2 viewModelProvider13;

    public final SwitchingProvider2 viewModelProvider14;

    public final SwitchingProvider2 viewModelProvider15;

    public final SwitchingProvider2 viewModelProvider16;

    public final SwitchingProvider2 viewModelProvider17;

    public final SwitchingProvider2 viewModelProvider18;

    public final SwitchingProvider2 viewModelProvider19;

    public final SwitchingProvider2 viewModelProvider20;

    public final SwitchingProvider2 viewModelProvider21;

    public final SwitchingProvider2 viewModelProvider22;

    public final SwitchingProvider2 viewModelProvider23;

    public final SwitchingProvider2 viewModelProvider24;

    public final SwitchingProvider2 viewModelProvider25;

    public final SwitchingProvider2 viewModelProvider26;

    public final SwitchingProvider2 viewModelProvider27;

    public final SwitchingProvider2 viewModelProvider28;

    public final SwitchingProvider2 viewModelProvider29;

    public ViewModelCImpl(AppComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      // Providers receive this while the constructor is still running. They keep the reference and
      // read savedStateHandle only inside get(), not in their own constructors.
      this.savedStateHandle = savedStateHandleParam;
      this.viewModelProvider0 = new SwitchingProvider2(singletonCImpl, this, 0);
      this.viewModelProvider1 = new SwitchingProvider2(singletonCImpl, this, 1);
      this.viewModelProvider2 = new SwitchingProvider2(singletonCImpl, this, 2);
      this.viewModelProvider3 = new SwitchingProvider2(singletonCImpl, this, 3);
      this.viewModelProvider4 = new SwitchingProvider2(singletonCImpl, this, 4);
      this.viewModelProvider5 = new SwitchingProvider2(singletonCImpl, this, 5);
      this.viewModelProvider6 = new SwitchingProvider2(singletonCImpl, this, 6);
      this.viewModelProvider7 = new SwitchingProvider2(singletonCImpl, this, 7);
      this.viewModelProvider8 = new SwitchingProvider2(singletonCImpl, this, 8);
      this.viewModelProvider9 = new SwitchingProvider2(singletonCImpl, this, 9);
      this.viewModelProvider10 = new SwitchingProvider2(singletonCImpl, this, 10);
      this.viewModelProvider11 = new SwitchingProvider2(singletonCImpl, this, 11);
      this.viewModelProvider12 = new SwitchingProvider2(singletonCImpl, this, 12);
      this.viewModelProvider13 = new SwitchingProvider2(singletonCImpl, this, 13);
      this.viewModelProvider14 = new SwitchingProvider2(singletonCImpl, this, 14);
      this.viewModelProvider15 = new SwitchingProvider2(singletonCImpl, this, 15);
      this.viewModelProvider16 = new SwitchingProvider2(singletonCImpl, this, 16);
      this.viewModelProvider17 = new SwitchingProvider2(singletonCImpl, this, 17);
      this.viewModelProvider18 = new SwitchingProvider2(singletonCImpl, this, 18);
      this.viewModelProvider19 = new SwitchingProvider2(singletonCImpl, this, 19);
      this.viewModelProvider20 = new SwitchingProvider2(singletonCImpl, this, 20);
      this.viewModelProvider21 = new SwitchingProvider2(singletonCImpl, this, 21);
      this.viewModelProvider22 = new SwitchingProvider2(singletonCImpl, this, 22);
      this.viewModelProvider23 = new SwitchingProvider2(singletonCImpl, this, 23);
      this.viewModelProvider24 = new SwitchingProvider2(singletonCImpl, this, 24);
      this.viewModelProvider25 = new SwitchingProvider2(singletonCImpl, this, 25);
      this.viewModelProvider26 = new SwitchingProvider2(singletonCImpl, this, 26);
      this.viewModelProvider27 = new SwitchingProvider2(singletonCImpl, this, 27);
      this.viewModelProvider28 = new SwitchingProvider2(singletonCImpl, this, 28);
      this.viewModelProvider29 = new SwitchingProvider2(singletonCImpl, this, 29);
    }

    /**
     * Rebuilt on every call: a new map over the same thirty provider objects, so repeated calls
     * share providers but not map instances.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map getHiltViewModelMap() {
      // 30 equals the number of entries added below and the count in
      // ActivityComponentImpl.getViewModelKeys.
      MapBuilder<String, Object> builder = MapBuilder.newMapBuilder(30);
      // Key position n goes with viewModelProvider n. For example, "app.about.AboutViewModel" is given
      // viewModelProvider0, whose get() reaches case 0 and builds AboutViewModel, and "reports.ThirtyDayViewModel"
      // closes the list with viewModelProvider29, which builds ThirtyDayViewModel.
      builder.put("app.about.AboutViewModel", viewModelProvider0);
      builder.put("app.insights.AiInsightsViewModel", viewModelProvider1);
      builder.put("app.customers.CustomerLedgerViewModel2", viewModelProvider2);
      builder.put("app.customers.CustomerLedgerViewModel", viewModelProvider3);
      builder.put("reports.ReportsViewModel", viewModelProvider4);
      builder.put("app.dashboard.DashboardViewModel", viewModelProvider5);
      builder.put("app.dayend.DayEndViewModel", viewModelProvider6);
      builder.put("app.diagnostics.DiagnosticsViewModel", viewModelProvider7);
      builder.put("app.expense.viewmodel.ExpenseViewModel", viewModelProvider8);
      builder.put("app.catalogue.ProductSearchViewModel", viewModelProvider9);
      builder.put("app.auth.AuthViewModel", viewModelProvider10);
      builder.put("app.pos.ui.MerchantQrPaymentViewModel", viewModelProvider11);
      builder.put("app.support.SupportRequestsViewModel", viewModelProvider12);
      builder.put("app.orders.OrdersViewModel", viewModelProvider13);
      builder.put("app.pos.ui.PosCartViewModel", viewModelProvider14);
      builder.put("app.stock.ProductViewModel", viewModelProvider15);
      builder.put("app.stock.ProductListViewModel", viewModelProvider16);
      builder.put("purchase.PurchaseEntryViewModel", viewModelProvider17);
      builder.put("purchase.PurchaseListViewModel", viewModelProvider18);
      builder.put("app.pos.ui.PrinterViewModel", viewModelProvider19);
      builder.put("app.auth.RegisterViewModel", viewModelProvider20);
      builder.put("reports.ReportsViewModel2", viewModelProvider21);
      builder.put("app.saledetail.SalesHistoryViewModel", viewModelProvider22);
      builder.put("app.saledetail.SaleDetailViewModel", viewModelProvider23);
      builder.put("app.settings.ui.SettingsViewModel", viewModelProvider24);
      builder.put("app.auth.SessionViewModel", viewModelProvider25);
      builder.put("app.stock.StockAuditViewModel", viewModelProvider26);
      builder.put("app.support.SupportViewModel", viewModelProvider27);
      builder.put("app.sync.ui.SyncQueueViewModel", viewModelProvider28);
      builder.put("reports.ThirtyDayViewModel", viewModelProvider29);
      Map<String, Object> providers = builder.build();
      // The result of builder.build is wrapped in a LazyClassKeyMap, the same wrapping used for the key
      // map in ActivityComponentImpl.
      return LazyClassKeyMap.of(providers);
    }

    /**
     * The assisted map is always empty, so every view model here comes through
     * getHiltViewModelMap.
     */
    @Override
    public Map getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
}
