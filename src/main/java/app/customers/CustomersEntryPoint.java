/*
 * Empty Hilt entry-point marker for CustomersFragment, installed in the fragment component and
 * declaring no methods.
 */
package app.customers;

import com.oblelin.datafleepos.ui.customers.CustomersFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = CustomersFragment.class)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CustomersEntryPoint {
}
