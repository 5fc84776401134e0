/*
 * Empty Hilt entry point installed in FragmentComponent and tied to PosFragment by
 * @OriginatingElement; it declares no methods of its own.
 */
package app.pos.ui;

import com.oblelin.datafleepos.ui.pos.PosFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PosFragment.class)
@GeneratedEntryPoint
public interface PosFragmentEntryPoint {
}
