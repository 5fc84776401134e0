/*
 * Holds a log tag and a suspending helper that runs a constraint check for a WorkSpec and returns
 * an integer code.
 */
package app.constraints

import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

abstract class ConstraintTrackingHelper {
    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

        // Tracks the spec's constraints and returns the code of the resulting constraint state.
        @JvmStatic
        suspend fun runConstraintCheck(controller: WorkConstraintsTracker, workSpec: WorkSpec): Int {
            // Each change is logged; the first state whose constraints are not met ends the wait,
            // and its reason code is returned.
            return controller.track(workSpec).onEach { Logger.get().debug(TAG, "Constraints changed for $workSpec") }
                .filterIsInstance<ConstraintsState.ConstraintsNotMet>().first().reason
        }
    }
}
