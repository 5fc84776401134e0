/*
 * Hilt-generated entry point for PurchaseListFragment, installed in the fragment component so that
 * fragment's bindings can be reached; it declares no methods.
 */
package purchase;

import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PurchaseListFragment.class
)
@GeneratedEntryPoint
public interface PurchaseListEntryPoint {
}
