/*
 * A predicate that is true only when p1.b.a is absent from the state's destinations map. The kind
 * value does not change the check.
 */
package app.state
import androidx.navigation.NavDestination

class DestinationFilter(
    val state: NavControllerState,
    val kind: Int,
) : Function1<NavDestination, Boolean> {
    override fun invoke(p1: NavDestination): Boolean {
        val containsKey = when (kind) {
            0 -> state.destinations.containsKey(p1.b.a)
            else -> state.destinations.containsKey(p1.b.a)
        }
        return !containsKey
    }
}
