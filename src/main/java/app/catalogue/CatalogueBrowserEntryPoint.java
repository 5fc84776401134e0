/*
 * Declares an empty Hilt entry point installed in the fragment component, with
 * GlobalCatalogueBrowserFragment as its originating class; it adds no methods.
 */
package app.catalogue;

import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = GlobalCatalogueBrowserFragment.class)
@GeneratedEntryPoint
public interface CatalogueBrowserEntryPoint {
}
