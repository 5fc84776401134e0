/*
 * Supplies the activity-retained lifecycle on each get() by delegating to the Hilt lifecycle
 * module factory. ActivityRetainedComponentImpl wraps it with DoubleCheck.provider.
 */
package app.activitytasks;

import dagger.internal.Provider;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

/** Provides the ActivityRetainedLifecycle */
public final class ActivityRetainedLifecycleProvider implements Provider<Object> {
  @Override
  public Object get() {
    return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
  }
}
