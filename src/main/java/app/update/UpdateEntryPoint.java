/*
 * Empty Hilt entry point, linked to ForcedUpdateFragment and installed in the fragment component;
 * it exposes no accessors.
 */
package app.update;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = ForcedUpdateFragment.class
)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface UpdateEntryPoint {
}
