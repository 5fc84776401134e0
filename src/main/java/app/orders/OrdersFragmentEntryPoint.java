/*
 * Empty Hilt entry point installed in the fragment component, with OrdersFragment recorded as its
 * originating top-level class.
 */
package app.orders;

import com.oblelin.datafleepos.ui.orders.OrdersFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OrdersFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OrdersFragmentEntryPoint {
}
