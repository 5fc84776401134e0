/*
 * Service-level component that only stores the app component. Because it declares no methods, any
 * abstract method added to its entry-point interfaces needs a body here.
 */
package app.activitytasks;

import app.messaging.fcm.FcmServiceEntryPoint;
import app.printer.PrinterEntryPoint;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ServiceComponentImpl implements FcmServiceEntryPoint,PrinterEntryPoint,ServiceComponent,GeneratedComponent {
    public final AppComponentImpl singletonCImpl;

    public ServiceComponentImpl(AppComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

}
