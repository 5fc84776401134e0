/*
 * Empty Hilt entry point installed in the fragment component, with SupportFragment as its
 * originating element; it declares no members.
 */
package app.support;

import com.oblelin.datafleepos.ui.support.SupportFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
        topLevelClass = SupportFragment.class
)
@GeneratedEntryPoint
public interface SupportFragmentEntryPoint {
}
