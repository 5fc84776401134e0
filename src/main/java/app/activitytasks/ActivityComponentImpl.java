/*
 * Activity-level dependency component: it keeps the app and activity-retained components it was
 * built from and passes them on to each child builder it creates. Fragment builders get all three
 * references, view model builders get the app and retained ones, and view builders get none.
 * getViewModelKeys and getHiltInternalFactoryFactory work as a pair: the factory is created from
 * the key map together with a fresh view model component builder.
 */
package app.activitytasks;

import collect.CollectionChecks;
import collect.FrozenMap;
import fragmentbuilder.FragmentCBuilder;
import inject.MapProvider;
import viewbuilder.ViewComponentBuilderImpl;

import com.google.android.gms.common.api.internal.k1_2;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import java.util.Map;

public final class ActivityComponentImpl extends ActivityComponentBase {
    /**
     * Self-reference, so child builders can be handed this component under the same field name as
     * the other two.
     */
    public final ActivityComponentImpl activityCImpl = this;
    public final AppComponentImpl singletonCImpl;
    public final ActivityRetainedComponentImpl activityRetainedCImpl;

    public ActivityComponentImpl(AppComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // A new FragmentCBuilder on every call. Its fields are set directly rather than through a
      // constructor, so leaving out one assignment leaves that field null.
      FragmentCBuilder builder = new FragmentCBuilder();
      builder.singletonCImpl = singletonCImpl;
      builder.activityRetainedCImpl = activityRetainedCImpl;
      builder.activityCImpl = activityCImpl;
      return builder;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new key map and a new ViewModelComponentBuilderImpl, and nothing is
      // cached between calls.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl);
    }

    /** Keys of the view model classes this activity's factory may create. */
    @SuppressWarnings("unchecked")
    @Override
    public Map getViewModelKeys() {
      // 30 is the number of keys added below. The same thirty strings, in the same order, appear
      // in ViewModelCImpl.getHiltViewModelMap, so adding or removing a view model means changing
      // both lists and both counts.
      CollectionChecks.checkNonNegative(30, "expectedSize");
      k1_2 builder = new k1_2(30);
      // Every key is given the same Boolean.TRUE, so only the set of key strings carries
      // information.
      Boolean present = Boolean.TRUE;
      builder.i("z5.h", present);
      builder.i("h6.h", present);
      builder.i("c6.r", present);
      builder.i("c6.m0", present);
      builder.i("q6.g", present);
      builder.i("d6.l0", present);
      builder.i("e6.k", present);
      builder.i("f6.g", present);
      builder.i("g6.k", present);
      builder.i("t6.t", present);
      builder.i("a6.y", present);
      builder.i("m6.w0", present);
      builder.i("u6.f", present);
      builder.i("l6.n", present);
      builder.i("m6.e4", present);
      builder.i("o6.q0", present);
      builder.i("o6.s1", present);
      builder.i("p6.n", present);
      builder.i("p6.x", present);
      builder.i("m6.x4", present);
      builder.i("a6.x0", present);
      builder.i("q6.t", present);
      builder.i("r6.q", present);
      builder.i("r6.g0", present);
      builder.i("s6.g2", present);
      builder.i("a6.k1", present);
      builder.i("o6.z2", present);
      builder.i("u6.r", present);
      builder.i("v6.h", present);
      builder.i("q6.y", present);
      FrozenMap keys = builder.c();
      return new MapProvider(keys);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilderImpl();
    }
}
