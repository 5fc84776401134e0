/*
 * Empty Hilt entry point installed in ServiceComponent and tied by @OriginatingElement to the
 * messaging service; it declares no methods, so it exposes no bindings itself.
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
}
