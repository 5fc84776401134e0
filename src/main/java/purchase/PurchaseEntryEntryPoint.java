/*
 * Hilt-generated entry point for PurchaseEntryFragment, installed in the fragment component so
 * that fragment's bindings can be reached; it declares no methods.
 */
package purchase;

import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PurchaseEntryFragment.class
)
@GeneratedEntryPoint
public interface PurchaseEntryEntryPoint {
}
