/*
 * Holds a busy flag as a state flow that starts at false; busyFlow wraps that same flow for
 * readers.
 */
package app.update;

import app.flow.Flow2;
import app.flow.FlowKt;
import app.flow.StateFlowImpl;

public final class UpdateStatusHolder {
    public final StateFlowImpl isBusy;
    public final Flow2 busyFlow;

    public UpdateStatusHolder() {
        StateFlowImpl createStateFlow = FlowKt.createStateFlow(Boolean.FALSE);
        this.isBusy = createStateFlow;
        this.busyFlow = new Flow2(createStateFlow);
    }
}
