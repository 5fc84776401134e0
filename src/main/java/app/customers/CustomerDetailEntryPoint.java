/*
 * Empty Hilt entry-point marker for CustomerDetailFragment, installed in the fragment component
 * and declaring no methods.
 */
package app.customers;

import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = CustomerDetailFragment.class)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CustomerDetailEntryPoint {
}
