/*
 * Builder of the view-with-fragment component, which holds no bindings: it takes the view and
 * makes a ViewComponentImpl.
 */
package common;

import android.view.View;

import app.activitytasks.ViewComponentImpl;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewWithFragmentBuilder implements ViewWithFragmentComponentBuilder {
    public View view;

    @Override
    public ViewWithFragmentComponentBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
    }

    @Override
    public ViewWithFragmentComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewComponentImpl();
    }
}
