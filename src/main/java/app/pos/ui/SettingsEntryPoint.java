package app.pos.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for CategoryEditSheet, installed in the fragment component; it declares no
 * methods.
 */
@OriginatingElement(topLevelClass = CategoryEditSheet.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface SettingsEntryPoint {
}
