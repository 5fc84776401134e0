/*
 * Entry point through which TelemetryWorker, which is built without injection, reaches the
 * telemetry collector and the auth repository of the singleton component.
 */
package app.telemetry;

import app.repository.AuthRepository;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface TelemetryEntryPoint {
    TelemetryCollector telemetryCollector();

    AuthRepository authRepository();
}
