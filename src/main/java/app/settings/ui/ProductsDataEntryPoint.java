/*
 * Empty Hilt entry point installed in FragmentComponent for ProductsDataFragment; it declares no
 * methods and so exposes no bindings.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.ProductsDataFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = ProductsDataFragment.class)
public interface ProductsDataEntryPoint {
}
