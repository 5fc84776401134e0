/*
 * Publishes a state on the publisher channel whenever a constraint changes: a p3.b_2 holding the
 * tracker's reason when the value is constrained, otherwise p3.a_2.a.
 */
package app.work2;
import androidx.work.impl.constraints.ConstraintsState;
import kotlinx.coroutines.channels.ProducerScope;

public final class WorkConstraintsDispatcher {
    public final ListenerHolder tracker;
    public final ProducerScope publisher;

    public WorkConstraintsDispatcher(ListenerHolder listenerHolder, ProducerScope publisher) {
        this.tracker = listenerHolder;
        this.publisher = publisher;
    }

    public final void onConstraintChanged(Object obj) {
        ListenerHolder holder = this.tracker;
        ProducerScope channel = (ProducerScope) this.publisher;
        // getReason is read only when isConstrained returns true.
        channel.offer(holder.isConstrained(obj) ? new ConstraintsState.ConstraintsNotMet(holder.getReason()) : ConstraintsState.ConstraintsMet.INSTANCE);
    }
}
