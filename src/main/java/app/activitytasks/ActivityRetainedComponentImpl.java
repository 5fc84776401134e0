/*
 * Component that outlives activity recreation. It holds the app component and a lifecycle
 * provider, and creates activity component builders that carry both component references.
 */
package app.activitytasks;

import base.TransportComponents;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
    public final ActivityRetainedComponentImpl activityRetainedCImpl = this;
    public final AppComponentImpl singletonCImpl;
    public final Provider<Object> activityRetainedLifecycleProvider;

    public ActivityRetainedComponentImpl(AppComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // Wrapped once at construction. getActivityRetainedLifecycle reads through this wrapper and
      // casts the Object it returns.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new TransportComponents on every call, given the app component and this component.
      return new TransportComponents(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
    }
}
