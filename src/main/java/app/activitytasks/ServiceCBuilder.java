/*
 * Builder of the service component: Hilt's ServiceComponentManager passes the service, and build
 * makes a ServiceComponentImpl over the singleton component.
 */
package app.activitytasks;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

public final class ServiceCBuilder implements ServiceComponentBuilder {
    public final AppComponentImpl singletonCImpl;
    public Service service;

    public ServiceCBuilder(AppComponentImpl singletonCImpl) {
        this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
        this.service = Preconditions.checkNotNull(service);
        return this;
    }

    @Override
    public ServiceComponent build() {
        Preconditions.checkBuilderRequirement(service, Service.class);
        return new ServiceComponentImpl(singletonCImpl);
    }
}
