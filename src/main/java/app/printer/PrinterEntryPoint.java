/*
 * A Hilt entry point installed in the service component, linked to PrinterSessionService.
 */
package app.printer;

import com.oblelin.datafleepos.hardware.printer.PrinterSessionService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Attached to the service component by its annotations; PrinterSessionService injects itself through it.
 */
@InstallIn({ServiceComponent.class})
@OriginatingElement(topLevelClass = PrinterSessionService.class)
@GeneratedEntryPoint
public interface PrinterEntryPoint {
    void injectPrinterSessionService(PrinterSessionService service);
}
