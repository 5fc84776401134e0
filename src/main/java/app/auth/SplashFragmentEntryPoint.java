package app.auth;

import com.oblelin.datafleepos.ui.auth.SplashFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point generated for SplashFragment.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(
        topLevelClass = SplashFragment.class
)
@GeneratedEntryPoint
public interface SplashFragmentEntryPoint {
}
