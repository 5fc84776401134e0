/*
 * Component that outlives activity recreation. It holds the app component and a lifecycle
 * provider, and creates activity component builders that carry both component references.
 */
package app.activitytasks;

import base.TransportComponents;
import inject.LazyWrapper;
import inject.Provider2;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
    public final ActivityRetainedComponentImpl activityRetainedCImpl = this;
    public final AppComponentImpl singletonCImpl;
    public final Provider2 activityRetainedLifecycleProvider;

    public ActivityRetainedComponentImpl(AppComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // Wrapped once at construction. getActivityRetainedLifecycle reads through this wrapper and
      // casts the Object it returns.
      this.activityRetainedLifecycleProvider = LazyWrapper.wrap(new ActivityRetainedLifecycleProvider());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new TransportComponents on every call, given the app component and this component.
      return new TransportComponents(21, singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
    }
}
