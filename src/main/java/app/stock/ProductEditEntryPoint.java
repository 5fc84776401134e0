/*
 * Declares an empty Hilt entry point installed in the fragment component and tied to
 * ProductEditFragment. It has no methods and exposes no bindings.
 */
package app.stock;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = ProductEditFragment.class)
@GeneratedEntryPoint
public interface ProductEditEntryPoint {
}
