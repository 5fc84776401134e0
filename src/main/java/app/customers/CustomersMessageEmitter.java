/*
 * Collects flow values and shows each one as a toast on the customers fragment, then returns Unit
 * without suspending.
 */
package app.customers;

import android.widget.Toast;

import com.oblelin.datafleepos.ui.customers.CustomersFragment;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

import kotlin.Unit;

public final class CustomersMessageEmitter implements FlowCollector {
    public final int kind;
    public final CustomersFragment fragment;

    public CustomersMessageEmitter(CustomersFragment result, int i) {
        this.kind = i;
        this.fragment = result;
    }

    @Override
    public final Object emit(Object object, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // Kind 0 receives a string resource id as a Number, resolves the text and shows it
                // briefly.
                String value = this.fragment.getString(((Number) object).intValue());
                Toast.makeText(this.fragment.requireContext(), value, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
        }
        // Every other kind receives the finished message text and shows it for the long duration.
        // requireContext throws if the fragment is not attached.
        String message = (String) object;
        Toast.makeText(this.fragment.requireContext(), message, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
