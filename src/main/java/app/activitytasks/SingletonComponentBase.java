/*
 * Abstract base for the app-wide component. It joins the app, backup, closing-summary and
 * telemetry entry points with Hilt's contracts for building activity-retained and service
 * components and for the fragment context flag. Because its body is empty, its concrete subclass
 * must supply every abstract method these interfaces declare.
 */
package app.activitytasks;

import app.backup.BackupEntryPoint;
import app.alerts.ClosingSummaryEntryPoint;
import app.telemetry.TelemetryEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class SingletonComponentBase implements AppEntryPoint, BackupEntryPoint, ClosingSummaryEntryPoint, TelemetryEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
}
