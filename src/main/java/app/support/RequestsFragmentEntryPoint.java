/*
 * Empty Hilt entry point installed in the fragment component, with MySupportRequestsFragment as
 * its originating element and no members of its own.
 */
package app.support;

import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
        topLevelClass = MySupportRequestsFragment.class
)
@GeneratedEntryPoint
public interface RequestsFragmentEntryPoint {
}
