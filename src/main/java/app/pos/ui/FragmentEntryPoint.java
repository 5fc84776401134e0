/*
 * Empty Hilt entry point installed in FragmentComponent and linked to PackingChargeSheet by
 * @OriginatingElement; it declares no methods, so it exposes nothing to callers.
 */
package app.pos.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PackingChargeSheet.class)
@GeneratedEntryPoint
public interface FragmentEntryPoint {
}
