/*
 * Holds a busy flag as a state flow that starts at false; busyFlow wraps that same flow for
 * readers.
 */
package app.update;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class UpdateStatusHolder {
    public final MutableStateFlow<Boolean> isBusy;
    public final StateFlow<Boolean> busyFlow;

    public UpdateStatusHolder() {
        MutableStateFlow<Boolean> createStateFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this.isBusy = createStateFlow;
        this.busyFlow = FlowKt.asStateFlow(createStateFlow);
    }
}
