/*
 * Empty Hilt entry point installed in FragmentComponent for BackupRestoreFragment; with no methods
 * it exposes no bindings itself.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = BackupRestoreFragment.class)
public interface BackupRestoreEntryPoint {
}
