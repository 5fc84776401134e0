/*
 * Publishes a state on the publisher channel whenever a constraint changes: a p3.b_2 holding the
 * tracker's reason when the value is constrained, otherwise p3.a_2.a.
 */
package app.work2;

public final class WorkConstraintsDispatcher {
    public final ListenerHolder tracker;
    public final bf.w_2 publisher;

    public WorkConstraintsDispatcher(ListenerHolder listenerHolder, bf.w_2 publisher) {
        this.tracker = listenerHolder;
        this.publisher = publisher;
    }

    public final void onConstraintChanged(Object obj) {
        ListenerHolder holder = this.tracker;
        bf.v_2 channel = (bf.v_2) this.publisher;
        // getReason is read only when isConstrained returns true.
        channel.g(holder.isConstrained(obj) ? new p3.b_2(holder.getReason()) : p3.a_2.a);
    }
}
