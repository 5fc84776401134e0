/*
 * Empty Hilt entry point interface installed in FragmentComponent and linked to
 * ProductListFragment through its OriginatingElement annotation; it declares no methods.
 */
package app.stock;

import com.oblelin.datafleepos.ui.products.ProductListFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = ProductListFragment.class)
@GeneratedEntryPoint
public interface ProductListFragmentEntryPoint {
}
