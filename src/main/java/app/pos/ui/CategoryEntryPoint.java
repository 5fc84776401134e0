/*
 * Empty Hilt entry point installed in FragmentComponent and linked to CategoryFragment; it
 * declares no methods.
 */
package app.pos.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = CategoryFragment.class)
@GeneratedEntryPoint
public interface CategoryEntryPoint {
}
