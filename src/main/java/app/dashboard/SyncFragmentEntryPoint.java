/*
 * An empty Hilt entry point installed in FragmentComponent and linked to SyncStatusSheet through
 * @OriginatingElement; it declares no methods.
 */
package app.dashboard;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = SyncStatusSheet.class)
@GeneratedEntryPoint
public interface SyncFragmentEntryPoint {
}
