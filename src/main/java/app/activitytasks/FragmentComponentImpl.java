/*
 * Fragment-level component that keeps the app and activity components. It has no view model setup
 * of its own and reuses the activity's factory, so fragments get the same view model key set as
 * their activity. Each call for a view builder returns a new instance.
 */
package app.activitytasks;

import common.ViewWithFragmentBuilder;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class FragmentComponentImpl extends FragmentComponentBase {
    public final AppComponentImpl singletonCImpl;

    public final ActivityComponentImpl activityCImpl;

    public FragmentComponentImpl(AppComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedCImpl,
        ActivityComponentImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewWithFragmentBuilder();
    }
}
