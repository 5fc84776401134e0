package app.activitytasks;

import com.oblelin.datafleepos.RetailPosApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point installed in the singleton component for RetailPosApp.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = RetailPosApp.class
)
@GeneratedEntryPoint
public interface AppEntryPoint {
}
