/*
 * Builder of the activity-retained component: it takes the saved-state handle holder that Hilt's
 * ActivityRetainedComponentManager passes and makes an ActivityRetainedComponentImpl over the
 * singleton component.
 */
package app.receivers;

import app.activitytasks.ActivityRetainedComponentImpl;
import app.activitytasks.AppComponentImpl;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

/**
 * Fills in an ActivityRetainedComponentImpl over the singleton component. The holder that Hilt
 * passes must be set through savedStateHandleHolder before build, and build uses it only for that
 * check: the new component is made from singletonCImpl alone.
 */
public final class TablePreferences implements ActivityRetainedComponentBuilder {
    public final AppComponentImpl singletonCImpl;
    public SavedStateHandleHolder savedStateHandleHolder;

    public TablePreferences(AppComponentImpl singletonCImpl) {
        this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
        // A null holder throws here, so it is refused at once instead of at build. Returning this
        // lets the setter and build be chained.
        this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
        return this;
    }

    @Override
    public ActivityRetainedComponent build() {
        // Throws IllegalStateException naming SavedStateHandleHolder when the setter was never
        // called.
        Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
        return new ActivityRetainedComponentImpl(singletonCImpl);
    }
}
