/*
 * Keyboard-wedge scan state read and written by MainActivity.dispatchKeyEvent: the characters typed
 * so far (buffer), the time of the last key (lastKeyTime), the last scan emitted and its time
 * (lastScan, lastScanTime), and the shared flow of complete scans (scans, read as flow), made with an
 * extra buffer of 64 and SUSPEND on overflow, so tryEmit from the key dispatch never blocks.
 */
package app.scan;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class ScanBuffer {
    public final StringBuilder buffer = new StringBuilder();
    public long lastKeyTime;
    public String lastScan = "";
    public long lastScanTime;

    public final MutableSharedFlow<String> scans;

    public final SharedFlow<String> flow;

    public ScanBuffer() {
        BufferOverflow overflow = BufferOverflow.SUSPEND;
        scans = SharedFlowKt.MutableSharedFlow(0, 64, overflow);
        flow = FlowKt.asSharedFlow(scans);
    }
}
