/*
 * Contract for observing constraints and for checking a WorkSpec's constraints and eligibility.
 */
package app.work2;

import androidx.work.impl.model.WorkSpec;

public interface WorkConstraintsController {
    cf.c_2 observe(k3.e_2 constraints);

    boolean isEligible(WorkSpec workSpec);

    boolean hasConstraints(WorkSpec workSpec);
}
