/*
 * Entry point of the singleton component for the closing-summary worker, which is built without
 * injection and reaches the component through EntryPointAccessors (the component, AppComponentImpl,
 * serves its providers).
 */
package app.alerts;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface ClosingSummaryEntryPoint {
}
