/*
 * OUT OF THE BUILD (README names it): the modes of DispatchingClickListener that no view builds any more
 * (most pop the navigation stack through the navigation library's minified names, others were
 * library-internal text field delegates). Kept as they stood.
 */
package app.auth;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.navigation.fragment.NavHostFragment;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.oblelin.datafleepos.MainActivity;
import com.oblelin.datafleepos.data.local.entity.CustomerEntity;
import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.datafleepos.data.local.entity.SaleEntity;
import com.oblelin.datafleepos.ui.auth.RegisterFragment;
import com.oblelin.datafleepos.ui.customers.CustomersFragment;
import com.oblelin.datafleepos.ui.dayend.DayEndFragment;
import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment;
import com.oblelin.datafleepos.ui.orders.OrdersFragment;
import com.oblelin.datafleepos.ui.reports.TopProductsFragment;
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment;
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment;
import com.oblelin.pos.R;
import app.activitytasks.StartupCoroutine;
import app.catalogue.AddGlobalProductBottomSheet;
import app.customers.CustomerViewHolder;
import app.model.CustomerBalance;
import app.orders.QrOrdersBottomSheet;
import app.pos.ui.CashPaymentDialogFragment;
import app.pos.ui.CustomerPickerViewHolder;
import app.pos.ui.DeferredViewAction;
import app.pos.ui.QuickProductViewHolder;
import app.pos.ui.TableGridSheet;
import app.pos.ui.TableNameDialogListener;
import app.pos.ui.VariantSelectorSheet;
import app.saledetail.CustomerSelectorViewHolder;
import app.saledetail.SaleViewHolder;
import app.saledetail.SalesDayHeaderViewHolder;
import app.stock.QuickStockInwardFragment;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

final class DispatchingClickListenerUnbuilt implements View.OnClickListener {
    public final int mode;
    public final Object target;

    DispatchingClickListenerUnbuilt(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 1: {
                CustomerViewHolder holder = (CustomerViewHolder) target;
                CustomerBalance balance = holder.balance;
                // A null balance makes the tap a no-op instead of passing null to onItemClick;
                // modes 13, 15, 23 and 25 follow the same rule for their items.
                if (balance != null) {
                    holder.onItemClick.invoke(balance);
                }
                break;
            }
            case 2:
                NavHostFragment.findNavController((CustomersFragment) target).navigate(R.id.action_customersFragment_to_customerAddFragment, null, null);
                break;
            case 3: {
                MaterialDatePicker picker = (MaterialDatePicker) target;
                // a0 is enabled only when r().a is non-null. Y is then toggled and N flips, with 1
                // becoming 0 and any other value becoming 1, before x and v run with the new
                // state.
                picker.a0.setEnabled(picker.r().a != null);
                picker.Y.toggle();
                picker.N = picker.N == 1 ? 0 : 1;
                picker.x(picker.Y);
                picker.v();
                break;
            }
            case 4: {
                View view = (View) target;
                // A null view is tolerated; GONE also removes the view from layout, unlike
                // INVISIBLE.
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                break;
            }
            case 5:
                NavHostFragment.findNavController((DayEndFragment) target).popBackStack();
                break;
            case 6:
                NavHostFragment.findNavController((AiRecommendationsFragment) target).popBackStack();
                break;
            case 7: {
                jb.c_2 clearTextDelegate = (jb.c_2) target;
                EditText searchInput = clearTextDelegate.i;
                // Nothing happens when i is null; a null Editable skips the clear but p is still
                // called.
                if (searchInput != null) {
                    Editable text = searchInput.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.p();
                }
                break;
            }
            case 8:
                ((jb.j) target).t();
                break;
            case 9: {
                jb.v_2 passwordDelegate = (jb.v_2) target;
                TextView field = passwordDelegate.f;
                if (field != null) {
                    // The selection end is read before the transformation method is swapped and
                    // restored afterwards, so the cursor stays where it was; -1, meaning no
                    // selection, is not restored.
                    int selectionEnd = field.getSelectionEnd();
                    TextView current = passwordDelegate.f;
                    // Switch between hidden and visible password text
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordDelegate.f.setTransformationMethod(null);
                    } else {
                        // Any field whose method is not a PasswordTransformationMethod, including
                        // one with none, is switched to hidden text.
                        passwordDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordDelegate.f.setSelection(selectionEnd);
                    }
                    passwordDelegate.p();
                }
                break;
            }
            case 10:
                NavHostFragment.findNavController((OrdersFragment) target).popBackStack();
                break;
            case 11:
                ((AddGlobalProductBottomSheet) target).i();
                break;
            case 16: {
                TableGridSheet sheet = (TableGridSheet) target;
                // The dialog's content is this bare EditText. The positive and neutral buttons
                // both get a TableNameDialogListener on the same field, with mode 0 for "Add &
                // Select" and mode 1 for "Add Only".
                EditText nameInput = new EditText(sheet.requireContext());
                nameInput.setHint("e.g. Table 16, VIP 1, Terrace A");
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(sheet.requireContext());
                dialogBuilder.setTitle("Add New Table");
                dialogBuilder.setView(nameInput);
                dialogBuilder.setPositiveButton("Add & Select", new TableNameDialogListener(nameInput, sheet, 0));
                TableNameDialogListener addOnly = new TableNameDialogListener(nameInput, sheet, 1);
                // neutral button
                dialogBuilder.setNeutralButton("Add Only", addOnly);
                dialogBuilder.setNegativeButton("Cancel", null);
                dialogBuilder.show();
                break;
            }
            case 17:
                ((VariantSelectorSheet) target).i();
                break;
            case 18: {
                MainActivity activity = (MainActivity) target;
                // Passes the activity's lifecycle scope and a StartupCoroutine built with mode 2
                // to launch.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupCoroutine(activity, null, 2));
                break;
            }
            case 20:
                ((QrOrdersBottomSheet) target).i();
                break;
            case 21:
                ((ClickCallback) target).invoke();
                break;
            case 22:
                NavHostFragment.findNavController((TopProductsFragment) target).popBackStack();
                break;
            case 23: {
                CustomerSelectorViewHolder holder = (CustomerSelectorViewHolder) target;
                CustomerEntity customer = holder.customer;
                if (customer != null) {
                    holder.onItemClick.invoke(customer);
                }
                break;
            }
            case 24: {
                SalesDayHeaderViewHolder holder = (SalesDayHeaderViewHolder) target;
                // Unlike the other row modes, header is passed without a null check, so
                // onItemClick receives whatever header holds.
                holder.onItemClick.invoke(holder.header);
                break;
            }
            case 25: {
                SaleViewHolder holder = (SaleViewHolder) target;
                SaleEntity sale = holder.sale;
                if (sale != null) {
                    holder.onItemClick.invoke(sale);
                }
                break;
            }
            case 26:
                NavHostFragment.findNavController((PaymentSetupFragment) target).popBackStack();
                break;
            case 27:
                NavHostFragment.findNavController((PrinterSetupFragment) target).popBackStack();
                break;
            case 28:
                NavHostFragment.findNavController((StaffModeSettingsFragment) target).popBackStack();
                break;
            // Covers every mode above 28 and any negative value, all of which are treated as a
            // QuickStockInwardFragment target.
            default:
                ((QuickStockInwardFragment) target).i();
                break;
        }
    }
}
