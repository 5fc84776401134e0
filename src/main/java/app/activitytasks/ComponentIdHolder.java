/*
 * Immutable pairing of a SwitchingProvider and an integer id, both fixed at construction.
 */
package app.activitytasks;

public final class ComponentIdHolder {
        public final int id;
        public final SwitchingProvider owner;

        public ComponentIdHolder(SwitchingProvider owner, int id) {
            this.id = id;
            this.owner = owner;
        }
    }
