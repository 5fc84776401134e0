/*
 * Supplies the activity-retained lifecycle on each get() by delegating to the Hilt lifecycle
 * module factory. ActivityRetainedComponentImpl wraps it with LazyWrapper.wrap.
 */
package app.activitytasks;

import inject.Provider2;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

/** Provides the ActivityRetainedLifecycle */
public final class ActivityRetainedLifecycleProvider implements Provider2{
  @Override
  public Object get() {
    return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
  }
}
