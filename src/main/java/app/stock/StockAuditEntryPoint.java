/*
 * Empty Hilt entry point installed in the fragment component, with StockAuditFragment named as its
 * originating element.
 */
package app.stock;

import com.oblelin.datafleepos.ui.products.StockAuditFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = StockAuditFragment.class
)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface StockAuditEntryPoint {
}
