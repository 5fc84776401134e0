/*
 * Contract for observing constraints and for checking a WorkSpec's constraints and eligibility.
 */
package app.work2;

import androidx.work.Constraints;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.flow.Flow;

public interface WorkConstraintsController {
    Flow<ConstraintsState> observe(Constraints constraints);

    boolean isEligible(WorkSpec workSpec);

    boolean hasConstraints(WorkSpec workSpec);
}
