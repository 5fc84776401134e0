/*
 * Holds one snapshot of a work item's scheduling and progress data as read-only properties, with
 * value equality over every field. The equals, hashCode and toString overrides walk the same
 * fields in the same order, so two instances with matching fields are interchangeable as map keys
 * or set members. The constructor takes mutable ArrayLists for tags and progress but exposes them
 * only through read-only List properties.
 */
package app.core

import androidx.work.Constraints
import androidx.work.Data

class WorkInfoPojo(
    val id: String,
    val state: Int,
    val output: Data,
    val initialDelay: Long,
    val intervalDuration: Long,
    val flexDuration: Long,
    val constraints: Constraints,
    val runAttemptCount: Int,
    val backoffPolicy: Int,
    val backoffDelayDuration: Long,
    val lastEnqueueTime: Long,
    val periodCount: Int,
    val generation: Int,
    val nextScheduleTimeOverride: Long,
    val stopReason: Int,
    tags: ArrayList<String>,
    progress: ArrayList<Data>,
) {
    /**
     * The property holds the same list object the caller passed in, typed as read-only, so later
     * changes made through the caller's ArrayList reference still show here.
     */
    val tags: List<String> = tags
    val progress: List<Data> = progress

    /**
     * Compares every property one by one and returns false at the first mismatch; tags and
     * progress use List equality, so the same elements in a different order count as unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkInfoPojo) return false
        if (id != other.id) return false
        if (state != other.state) return false
        if (output != other.output) return false
        if (initialDelay != other.initialDelay) return false
        if (intervalDuration != other.intervalDuration) return false
        if (flexDuration != other.flexDuration) return false
        if (constraints != other.constraints) return false
        if (runAttemptCount != other.runAttemptCount) return false
        if (backoffPolicy != other.backoffPolicy) return false
        if (backoffDelayDuration != other.backoffDelayDuration) return false
        if (lastEnqueueTime != other.lastEnqueueTime) return false
        if (periodCount != other.periodCount) return false
        if (generation != other.generation) return false
        if (nextScheduleTimeOverride != other.nextScheduleTimeOverride) return false
        if (stopReason != other.stopReason) return false
        if (tags != other.tags) return false
        if (progress != other.progress) return false
        return true
    }

    /**
     * Folds the same seventeen fields as equals with the usual multiply-by-31 step, so equal
     * objects always give equal hashes; with only two fields this would be 31 * id.hashCode() +
     * state.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + output.hashCode()
        result = 31 * result + initialDelay.hashCode()
        result = 31 * result + intervalDuration.hashCode()
        result = 31 * result + flexDuration.hashCode()
        result = 31 * result + constraints.hashCode()
        result = 31 * result + runAttemptCount.hashCode()
        result = 31 * result + backoffPolicy.hashCode()
        result = 31 * result + backoffDelayDuration.hashCode()
        result = 31 * result + lastEnqueueTime.hashCode()
        result = 31 * result + periodCount.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + nextScheduleTimeOverride.hashCode()
        result = 31 * result + stopReason.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + progress.hashCode()
        return result
    }

    /**
     * The backoffPolicy code is rendered by name: 1 prints EXPONENTIAL, 2 prints LINEAR and any
     * other value prints the text null. The state goes through HashCombiner.stateToString rather
     * than appearing as a raw number.
     */
    override fun toString(): String {
        val backoffName = when (backoffPolicy) {
            1 -> "EXPONENTIAL"
            2 -> "LINEAR"
            else -> "null"
        }
        return "WorkInfoPojo(id=$id, state=${HashCombiner.stateToString(state)}, output=$output, " +
            "initialDelay=$initialDelay, intervalDuration=$intervalDuration, " +
            "flexDuration=$flexDuration, constraints=$constraints, " +
            "runAttemptCount=$runAttemptCount, backoffPolicy=$backoffName, " +
            "backoffDelayDuration=$backoffDelayDuration, lastEnqueueTime=$lastEnqueueTime, " +
            "periodCount=$periodCount, generation=$generation, " +
            "nextScheduleTimeOverride=$nextScheduleTimeOverride, stopReason=$stopReason, " +
            "tags=$tags, progress=$progress)"
    }
}

/** WorkManager's state names; R8 stored the WorkInfo.State enum as its ordinal plus one, 0 for null. */
private object HashCombiner {
    fun stateToString(state: Int): String = when (state) {
        1 -> "ENQUEUED"
        2 -> "RUNNING"
        3 -> "SUCCEEDED"
        4 -> "FAILED"
        5 -> "BLOCKED"
        6 -> "CANCELLED"
        else -> "null"
    }
}
