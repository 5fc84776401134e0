/*
 * Builder of the activity component: the retained component hands it both component references,
 * Hilt's ActivityComponentManager passes the activity, and build makes an ActivityComponentImpl.
 */
package base;

import android.app.Activity;

import app.activitytasks.ActivityComponentImpl;
import app.activitytasks.ActivityRetainedComponentImpl;
import app.activitytasks.AppComponentImpl;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/**
 * One builder serves one activity: activity must be called before build.
 */
public final class TransportComponents implements ActivityComponentBuilder {
    public final AppComponentImpl singletonCImpl;
    public final ActivityRetainedComponentImpl activityRetainedCImpl;
    public Activity activity;

    /**
     * The parent components are fixed at construction and handed on to each component that build
     * makes.
     */
    public TransportComponents(AppComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        // A null activity fails here, at the call, rather than later in build.
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public ActivityComponent build() {
        // Throws when activity was never set; the activity is checked, but only the two parent
        // components reach ActivityComponentImpl.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponentImpl(singletonCImpl, activityRetainedCImpl);
    }
}
