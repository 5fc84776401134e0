package app.auth;

import com.oblelin.datafleepos.ui.auth.LoginFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point generated for LoginFragment.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(
        topLevelClass = LoginFragment.class
)
@GeneratedEntryPoint
public interface LoginFragmentEntryPoint {
}
