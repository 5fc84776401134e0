/*
 * Empty Hilt entry point installed in the fragment component, with SupportRequestDetailFragment as
 * its originating element.
 */
package app.support;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
        topLevelClass = SupportRequestDetailFragment.class
)
@GeneratedEntryPoint
public interface TicketFragmentEntryPoint {
}
