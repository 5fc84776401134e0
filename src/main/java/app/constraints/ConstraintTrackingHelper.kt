/*
 * Holds a log tag and a suspending helper that runs a constraint check for a WorkSpec and returns
 * an integer code.
 */
package app.constraints

import androidx.work.impl.model.WorkSpec
import app.auth.BackgroundTaskCoroutine
import purchase.MappedFlow

abstract class ConstraintTrackingHelper {
    companion object {
        @JvmField
        val TAG: String = k3.u_2.g("ConstraintTrkngWrkr")

        // Tracks the spec's constraints and returns the code of the resulting constraint state.
        @JvmStatic
        suspend fun runConstraintCheck(controller: p3.j, workSpec: WorkSpec): Int {
            // The result is cast to p3.b_2 and its a field is returned; any other result type
            // throws ClassCastException.
            return (cf.n_2.p(MappedFlow(cf.s_2(controller.c(workSpec), BackgroundTaskCoroutine(6, null, workSpec), 3), 1)) as p3.b_2).a
        }
    }
}
