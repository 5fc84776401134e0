/*
 * Coroutine bodies for the orders screen and the receipt preview, chosen by variant. Variant 1
 * takes a scope and passes it to launch twice: once with an OrderStateCollector built from the
 * fragment and its six views, once with an OrderErrorToaster. Variant 0 takes a Quadruple (orders,
 * QR-ordering flag, pro flag and selection) and draws it into the fragment's adapter and views.
 * Variant 2 turns a license, settings, sale detail, customer and store text into a
 * ReceiptPreviewUiState, which holds the formatted receipt and a fingerprint key.
 */
package app.orders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.oblelin.datafleepos.data.local.entity.CustomerEntity;
import com.oblelin.datafleepos.data.local.entity.SaleEntity;
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity;
import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import com.oblelin.datafleepos.ui.orders.OrdersFragment;
import com.oblelin.pos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.menu.PaymentUtils;
import app.model.LicenseEntitlement;
import app.model.SaleDetail;
import app.pos.ui.PrinterViewModel;
import app.pos.ui.ReceiptFormatterKt;
import app.pos.ui.ReceiptPreviewUiState;

public final class OrdersScreenUpdateLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    /**
     * The fields hold different things per variant. In variants 0 and 1, $settings,
     * $saleWithItems, $storeName, $storeAddress and $customer hold TextViews and $headline holds a
     * View. In variant 2 they hold receipt inputs, and $fragment holds a PrinterViewModel.
     */
    public final Object $settings;
    public final int variant;
    public final Object $saleWithItems;
    public final Object $storeName;
    public final Object $storeAddress;
    public final Object $headline;
    public final Object $customer;
    /**
     * In variants 0 and 1, L$0 is the argument given to create (a Quadruple or a scope). In
     * variant 2 it is the LicenseEntitlement from the second constructor.
     */
    public Object L$0;
    public final Object $fragment;

    public OrdersScreenUpdateLambda(OrdersFragment ordersFragment, TextView textView, TextView textView2, TextView textView3, TextView textView4, View view, TextView textView5, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.$fragment = ordersFragment;
        this.$settings = textView;
        this.$saleWithItems = textView2;
        this.$storeName = textView3;
        this.$storeAddress = textView4;
        this.$headline = view;
        this.$customer = textView5;
    }

    /**
     * Variants 0 and 1 run the body and return unit. Variant 2 returns whatever invokeSuspend
     * returns, which is the ReceiptPreviewUiState.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                ((OrdersScreenUpdateLambda) create((Quadruple) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            case 1:
                ((OrdersScreenUpdateLambda) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            default:
                return ((OrdersScreenUpdateLambda) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0:
                OrdersScreenUpdateLambda ordersScreenUpdateLambda = new OrdersScreenUpdateLambda((OrdersFragment) this.$fragment, (TextView) this.$settings, (TextView) this.$saleWithItems, (TextView) this.$storeName, (TextView) this.$storeAddress, (View) this.$headline, (TextView) this.$customer, continuation, 0);
                ordersScreenUpdateLambda.L$0 = obj;
                return ordersScreenUpdateLambda;
            case 1:
                OrdersScreenUpdateLambda ordersScreenUpdateLambda2 = new OrdersScreenUpdateLambda((OrdersFragment) this.$fragment, (TextView) this.$settings, (TextView) this.$saleWithItems, (TextView) this.$storeName, (TextView) this.$storeAddress, (View) this.$headline, (TextView) this.$customer, continuation, 1);
                ordersScreenUpdateLambda2.L$0 = obj;
                return ordersScreenUpdateLambda2;
            // Variant 2 ignores create's argument and rebuilds from the stored license and inputs,
            // so every run uses the license given at construction.
            default:
                return new OrdersScreenUpdateLambda((LicenseEntitlement) this.L$0, (PrinterViewModel) this.$fragment, (SettingsEntity) this.$settings, (SaleDetail) this.$saleWithItems, (String) this.$storeName, (String) this.$storeAddress, (CustomerEntity) this.$customer, (String) this.$headline, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        List list;
        Set set;
        String string;
        int i = this.variant;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj2 = this.$customer;
        Object obj3 = this.$storeAddress;
        Object obj4 = this.$storeName;
        Object obj5 = this.$fragment;
        Object obj6 = this.$saleWithItems;
        Object obj7 = this.$settings;
        Object obj8 = this.$headline;
        switch (i) {
            case 0:
                // The locals follow the constructor's TextView order: textView3 is the first view
                // (new-order count), textView4 the second (waiting text), textView2 the third
                // (title), textView the fourth (subtitle), then view, then $customer (screen
                // title).
                View view = (View) obj8;
                TextView textView = (TextView) obj3;
                TextView textView2 = (TextView) obj4;
                TextView textView3 = (TextView) obj7;
                TextView textView4 = (TextView) obj6;
                kotlin.ResultKt.throwOnFailure(obj);
                Quadruple quadruple = (Quadruple) this.L$0;
                list = quadruple.orders;
                boolean qrOrderingEnabled = quadruple.qrOrderingEnabled;
                boolean hasPro = quadruple.hasPro;
                set = quadruple.selection;
                OrdersFragment ordersFragment = (OrdersFragment) obj5;
                ((OrderListAdapter) ordersFragment.ordersAdapter.getValue()).submitOrders(list, set);
                List<PendingOrder> list2 = list;
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list2, 10));
                for (PendingOrder pendingOrder : list2) {
                    arrayList.add(pendingOrder.sale.id);
                }
                kotlin.collections.CollectionsKt.toSet(arrayList);
                // Visibility 0 is View.VISIBLE and 8 is View.GONE. With 3 orders the count label
                // shows orders_new_count formatted with 3; with none it is hidden.
                if (!list.isEmpty()) {
                    textView3.setText(ordersFragment.getString(R.string.orders_new_count, list.size()));
                    textView3.setVisibility(0);
                } else {
                    textView3.setVisibility(8);
                }
                if (!list.isEmpty()) {
                    // A single order passes 1 as both quantity and format argument, the same call
                    // the general branch would make. For example, 5 orders give
                    // getQuantityString(orders_waiting, 5, 5).
                    if (list.size() == 1) {
                        string = ordersFragment.getResources().getQuantityString(R.plurals.orders_waiting, 1, 1);
                    } else {
                        Resources resources = ordersFragment.getResources();
                        int size = list.size();
                        string = resources.getQuantityString(R.plurals.orders_waiting, size, list.size());
                    }
                } else {
                    string = ordersFragment.getString(R.string.orders_none_waiting);
                }
                textView4.setText(string);
                // With QR ordering off, or with pro, the caught-up texts show and the view is
                // visible only when there are no orders, so 1 order hides it. With QR ordering on and no
                // pro, the pro-required texts show and the view is always visible.
                if (!qrOrderingEnabled || hasPro) {
                    textView2.setText(R.string.orders_all_caught_up);
                    textView.setText(R.string.orders_all_caught_up_subtitle);
                    view.setVisibility(list.isEmpty() ? 0 : 8);
                } else {
                    textView2.setText(ordersFragment.getString(R.string.qr_order_pro_required_title));
                    textView.setText(ordersFragment.getString(R.string.qr_order_pro_required_message));
                    view.setVisibility(0);
                }
                ((TextView) obj2).setText(ordersFragment.getString(R.string.orders_title));
                return unit;
            case 1:
                kotlin.ResultKt.throwOnFailure(obj);
                // L$0 is the scope passed to create; the collector gets the fragment and the six
                // views in the constructor's order.
                kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.L$0;
                kotlinx.coroutines.BuildersKt.launch(coroutineScope, null, null, new OrderStateCollector((OrdersFragment) obj5, (TextView) obj7, (TextView) obj6, (TextView) obj4, (TextView) obj3, (View) obj8, (TextView) obj2, null, 0), 3);
                kotlinx.coroutines.BuildersKt.launch(coroutineScope, null, null, new OrderErrorToaster((OrdersFragment) obj5, null, 1), 3);
                return unit;
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                LicenseEntitlement licenseEntitlement = (LicenseEntitlement) this.L$0;
                // unpaid is true when the license is not paid; it goes both to the receipt builder
                // and into the returned state.
                boolean unpaid = !licenseEntitlement.isPaid;
                Context appContext = ((PrinterViewModel) obj5).appContext;
                SettingsEntity settingsEntity = (SettingsEntity) obj7;
                File logoFile = PaymentUtils.resolveLogoFile(appContext, settingsEntity.logoImagePath);
                SaleDetail saleDetail = (SaleDetail) obj6;
                // A logo file that cannot be resolved gives a null path, not an error.
                String logoPath = logoFile != null ? logoFile.getAbsolutePath() : null;
                CustomerEntity customerEntity = (CustomerEntity) obj2;
                String gstNumber;
                // The GST number becomes null when there is no customer, when the customer has
                // none, or when isBlank returns true for it; otherwise it passes through
                // unchanged.
                if (customerEntity == null || (gstNumber = customerEntity.gstNumber) == null || kotlin.text.StringsKt.isBlank(gstNumber)) {
                    gstNumber = null;
                }
                String receiptText = ReceiptFormatterKt.buildReceiptText(saleDetail, settingsEntity, unpaid, logoPath, (String) obj4, (String) obj3, gstNumber);
                int paperWidth = settingsEntity.printerPaperWidthMm;
                // Paper 80 mm or wider gets 48 columns; anything narrower, including zero or
                // negative widths, gets 32. For example, 58 mm gives 32.
                int columns = paperWidth >= 80 ? 48 : 32;
                // Fingerprint of the sale, its items and the receipt settings
                SaleEntity sale = saleDetail.sale;
                StringBuilder keyBuilder = new StringBuilder();
                // Fields are joined with '|' in this order: sale id, receipt number, total, tax,
                // discount and payment mode, then the item count. Each item follows as
                // name:quantity:unitPrice:lineTotal, then the settings fields. A two-item sale
                // reads "…|paymentMode|2|n1:q1:p1:t1|n2:q2:p2:t2|updatedAt|…". The logo path, GST
                // number and store text arguments are not part of the key.
                keyBuilder.append(sale.id).append('|').append(sale.receiptNumber).append('|').append(sale.totalAmount).append('|').append(sale.taxAmount).append('|').append(sale.discountAmount).append('|').append(sale.paymentMode).append('|');
                List items = saleDetail.items;
                // With no items the count is 0, so the next '|' comes straight after it and starts
                // the settings fields.
                keyBuilder.append(items.size());
                for (SaleItemEntity item : (List<SaleItemEntity>) items) {
                    keyBuilder.append('|').append(item.productName).append(':').append(item.quantity).append(':').append(item.unitPrice).append(':').append(item.lineTotal);
                }
                String key = keyBuilder.append('|').append(settingsEntity.updatedAt).append('|').append(settingsEntity.shopName).append('|').append(settingsEntity.taxId).append('|').append(settingsEntity.receiptFooter).append('|').append(settingsEntity.merchantPaymentQrContent).append('|').append(settingsEntity.invoiceTemplate).append('|').append(settingsEntity.tagline).append('|').append(settingsEntity.streetAddress).append('|').append(settingsEntity.city).append('|').append(settingsEntity.state).append('|').append(settingsEntity.postalCode).append('|').append(settingsEntity.printTaglineEnabled).append('|').append(settingsEntity.printAddressEnabled).append('|').append(settingsEntity.printPhoneEnabled).append('|').append(settingsEntity.printEmailEnabled).append('|').append(settingsEntity.printTaxIdEnabled).toString();
                // The state carries $headline first, then the receipt text, the paper width and
                // the derived column count.
                return new ReceiptPreviewUiState((String) obj8, receiptText, paperWidth, columns, saleDetail, settingsEntity, unpaid, key, 496);
        }
    }

    /**
     * Constructor for variant 2 only: it always sets variant to 2 and keeps the license in L$0 and
     * the receipt inputs in the view-named fields.
     */
    public OrdersScreenUpdateLambda(LicenseEntitlement licenseEntitlement, PrinterViewModel printerViewModel, SettingsEntity settingsEntity, SaleDetail saleDetail, String storeName, String storeAddress, CustomerEntity customerEntity, String headline, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.variant = 2;
        this.L$0 = licenseEntitlement;
        this.$fragment = printerViewModel;
        this.$settings = settingsEntity;
        this.$saleWithItems = saleDetail;
        this.$storeName = storeName;
        this.$storeAddress = storeAddress;
        this.$customer = customerEntity;
        this.$headline = headline;
    }
}
