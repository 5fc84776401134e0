/*
 * A predicate that is true only when p1.b.a is absent from the state's destinations map. The kind
 * value does not change the check.
 */
package app.state

class DestinationFilter(
    val state: NavControllerState,
    val kind: Int,
) : ne.l_2<z1.t_2, Boolean> {
    override fun invoke(p1: z1.t_2): Boolean {
        val containsKey = when (kind) {
            0 -> state.destinations.containsKey(p1.b.a)
            else -> state.destinations.containsKey(p1.b.a)
        }
        return !containsKey
    }
}
