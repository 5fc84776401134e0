/*
 * Handles long presses, with kind choosing between three list row types and the point-of-sale
 * screen. For the rows, the press is forwarded to the holder's callback with whatever item the row
 * currently shows. For the POS screen, the press may open a PIN dialog through the hosting
 * activity.
 */
package app.customers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.oblelin.datafleepos.MainActivity;
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity;
import com.oblelin.datafleepos.ui.pos.PosFragment;

import actions.PinCallback;
import app.pos.ui.CartItemViewHolder;
import app.expense.viewmodel.ExpenseViewHolder;
import app.model.CartItem;

/**
 * For kinds 0 to 2 the target must be a view holder, and for any other kind it must be a
 * PosFragment.
 */
public final class RowLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public RowLongClickListener(Object p0, int result) {
        this.kind = result;
        this.target = p0;
    }

    @Override
    public final boolean onLongClick(View layoutId) {
        MainActivity activity;
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("RowLongClickListener kind 0 is built by no caller (RowLongClickListenerUnbuilt keeps it)");
            case 1: {
                ExpenseViewHolder expenseViewHolder = (ExpenseViewHolder) this.target;
                ExpenseEntity expenseEntity = expenseViewHolder.expense;
                if (expenseEntity != null) {
                    expenseViewHolder.longClickListener.invoke(expenseEntity);
                }
                return true;
            }
            case 2: {
                CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) this.target;
                CartItem cartItem = cartItemViewHolder.item;
                if (cartItem != null) {
                    ((kotlin.jvm.functions.Function1<Object, Object>) cartItemViewHolder.getOnEditQuantity()).invoke(cartItem);
                }
                return true;
            }
        }
        // getActivity can be null or a different activity type, and both cases leave activity
        // null.
        FragmentActivity fragmentActivity = ((PosFragment) this.target).getActivity();
        if (fragmentActivity instanceof MainActivity) {
            activity = (MainActivity) fragmentActivity;
        } else {
            activity = null;
        }
        // Despite its name, this becomes true only when isStaffModeLocked returns false, and only
        // then is the PIN dialog shown.
        boolean locked = false;
        if (activity != null) {
            if (!activity.isStaffModeLocked()) {
                locked = true;
            }
            if (locked) {
                activity.showPinDialog(new PinCallback(3));
            }
        }
        // Returning false when there is no MainActivity, or when staff mode is locked, leaves the
        // long click unconsumed. For example, a detached fragment returns false.
        return locked;
    }
}
