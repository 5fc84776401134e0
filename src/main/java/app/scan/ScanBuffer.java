/*
 * Bundles mutable scan state (a text builder, a count, a label and a start time) with a channel
 * made by cf.n_2.a(64, 1) and a flow built over that same channel.
 */
package app.scan;

import app.flow.s0_2;
import app.flow.x0_2;

public final class ScanBuffer {
    public final StringBuilder builder = new StringBuilder();
    public long count;
    public String label = "";
    public long startedAt;

    public final x0_2 channel;

    public final s0_2 flow;

    public ScanBuffer() {
        bf.a_2 overflow = bf.a_2.SUSPEND;
        channel = cf.n_2.a(64, 1);
        flow = new s0_2(channel);
    }
}
