/*
 * Builder of the fragment component: ActivityComponentImpl sets the three component fields, Hilt's
 * FragmentComponentManager passes the fragment, and build makes a FragmentComponentImpl.
 */
package fragmentbuilder;

import androidx.fragment.app.Fragment;

import app.activitytasks.ActivityComponentImpl;
import app.activitytasks.ActivityRetainedComponentImpl;
import app.activitytasks.AppComponentImpl;
import app.activitytasks.FragmentComponentImpl;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Collects a fragment and builds a fragment component wired to the three parent component parts
 * held in its fields. fragment must be called with a non-null value before build.
 */
public final class FragmentCBuilder implements FragmentComponentBuilder {
    public AppComponentImpl singletonCImpl;
    public ActivityRetainedComponentImpl activityRetainedCImpl;
    public ActivityComponentImpl activityCImpl;
    public Fragment fragment;

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        // A null fragment fails here at once with a NullPointerException.
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
    }

    @Override
    public FragmentComponent build() {
        // build throws IllegalStateException if fragment was never set, before any component is
        // created.
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentComponentImpl(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
}
