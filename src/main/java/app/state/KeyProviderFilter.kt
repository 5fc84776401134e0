/*
 * A predicate that is true for strings not in source.b(). It calls source.b() again on each
 * invoke.
 */
package app.state

class KeyProviderFilter(
    val source: z1.q_2,
    val kind: Int,
) : ne.l_2<String, Boolean> {
    override fun invoke(p1: String): Boolean = !when (kind) {
        0 -> source.b().contains(p1)
        else -> source.b().contains(p1)
    }
}
