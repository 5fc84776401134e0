/*
 * Hilt entry point installed in ServiceComponent and tied by @OriginatingElement to the messaging
 * service: the service component injects the service's fields through it.
 */
package app.messaging.fcm;

import com.oblelin.datafleepos.fcm.OblelinFirebaseMessagingService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ServiceComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = OblelinFirebaseMessagingService.class)
public interface FcmServiceEntryPoint {
    void injectOblelinFirebaseMessagingService(OblelinFirebaseMessagingService service);
}
