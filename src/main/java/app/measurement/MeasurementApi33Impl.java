/*
 * Passes a MeasurementManager straight to the MeasurementApi constructor and adds no behaviour of
 * its own.
 */
package app.measurement;

import android.adservices.measurement.MeasurementManager;

public final class MeasurementApi33Impl extends MeasurementApi {
    public MeasurementApi33Impl(MeasurementManager mMeasurementManager) {
        super(mMeasurementManager);
    }
}
