/*
 * Acts as a shared click listener for many screens: the caller passes a target and a mode, and
 * onClick casts target to the type that mode needs before acting. Navigation modes go up through the
 * fragment's NavController. Item-row modes read the holder's bound item and
 * pass it to its onItemClick. The remaining modes call one method on a sheet, dialog, view or
 * helper. A mode paired with the wrong target type throws ClassCastException on the first click.
 * The modes no view builds any more stand in DispatchingClickListenerUnbuilt.java, out of the build.
 */
package app.auth;

import android.view.View;
import android.widget.EditText;


import com.oblelin.datafleepos.data.local.entity.CustomerEntity;
import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.datafleepos.ui.auth.RegisterFragment;

import app.pos.ui.CashPaymentDialogFragment;
import app.pos.ui.DeferredViewAction;
import app.pos.ui.QuickProductViewHolder;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Click listeners that act on a captured fragment, view holder, view or helper;
 * {@link #mode} selects the action. Most back arrows pop the navigation stack,
 * item rows pass their bound item to the holder's callback.
 */
public final class DispatchingClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;

    /**
     * Nothing ties target to mode here; a mismatch shows up only when the view is clicked.
     */
    public DispatchingClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                RegisterFragment registerFragment = (RegisterFragment) target;
                // Only navigate while the fragment can still change state
                if (registerFragment.isAdded() && !registerFragment.isStateSaved()) {
                    try {
                        NavHostFragment.findNavController(registerFragment).navigateUp();
                    } catch (Throwable e) {
                        // Any Throwable from the navigation call is wrapped in a failure value
                        // that is then dropped, so it never propagates out of onClick.
                        ResultKt.createFailure(e);
                    }
                }
                break;
            }
            case 12:
                ((CashPaymentDialogFragment) target).dismiss();
                break;
            case 13: {
                app.pos.ui.CustomerViewHolder holder = (app.pos.ui.CustomerViewHolder) target;
                CustomerEntity customer = holder.getCustomer();
                if (customer != null) {
                    ((Function1) holder.getOnSelect()).invoke(customer);
                }
                break;
            }
            case 14:
                ((DeferredViewAction) target).invoke();
                break;
            case 15: {
                QuickProductViewHolder holder = (QuickProductViewHolder) target;
                ProductEntity product = holder.getProduct();
                if (product != null) {
                    ((Function1) holder.getOnAdd()).invoke(product);
                }
                break;
            }
            case 19:
                ((EditText) target).requestFocus();
                break;
        }
    }
}
