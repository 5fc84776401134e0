/*
 * Empty Hilt entry point interface installed in FragmentComponent and tied to
 * QuickStockInwardFragment by its OriginatingElement annotation.
 */
package app.stock;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = QuickStockInwardFragment.class)
@GeneratedEntryPoint
public interface FragmentEntryPoint {
}
