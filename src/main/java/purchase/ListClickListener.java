/*
 * Handles clicks on the purchase list screen. Kind 0 goes back up the navigation stack; kind 1 and
 * every other value open the purchase entry destination through PaymentUtils.navigateSafely.
 */
package purchase;

import android.view.View;

import app.menu.PaymentUtils;

import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment;
import com.oblelin.pos.R;

import app.navigation.NavigationHelper;

public final class ListClickListener implements View.OnClickListener
{
    public final int kind;
    public final PurchaseListFragment fragment;

    public ListClickListener(PurchaseListFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        if ((this.kind) == (0))
        {
            // Uses the NavController found for the fragment to return to the previous destination.
            NavigationHelper.findNavController(fragment).navigateUp();
        } else if ((this.kind) == (1))
        {
            // Opens the entry destination with no arguments and no options, the same call as the
            // fallback branch.
            PaymentUtils.INSTANCE.navigateSafelyOn(NavigationHelper.findNavController(fragment), R.id.purchaseEntryFragment, null, null);
        } else
        {
            PaymentUtils.INSTANCE.navigateSafelyOn(NavigationHelper.findNavController(fragment), R.id.purchaseEntryFragment, null, null);
        }
    }

}
