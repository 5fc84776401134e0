/*
 * Callback that receives a WorkManager WorkSpec together with its ConstraintsState.
 */
package network;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.model.WorkSpec;

public interface WorkSpecListener
{
    void accept(WorkSpec workSpec, ConstraintsState constraintsState);
}
