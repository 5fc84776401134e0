/*
 * Holds a spec id and an integer state, compares and hashes by both, and prints the state through
 * WorkTypeConverters.intToState.
 */
package app.core

import androidx.work.impl.model.WorkTypeConverters

class IdAndState {
    lateinit var specId: String
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) {
            return false
        }
        return specId == other.specId && state == other.state
    }

    override fun hashCode(): Int {
        // Adds the state's hash to 31 times the id's hash. Reading specId before it is assigned
        // throws, since it is lateinit.
        return this.state.hashCode() + (specId.hashCode() * 31)
    }

    override fun toString(): String {
        return "IdAndState(id=" + specId + ", state=" + WorkTypeConverters.intToState(state) + ')'
    }
}
