/*
 * A predicate that is true for strings not in source.b(). It calls source.b() again on each
 * invoke.
 */
package app.state
import androidx.navigation.NavDeepLink

class KeyProviderFilter(
    val source: NavDeepLink,
    val kind: Int,
) : Function1<String, Boolean> {
    override fun invoke(p1: String): Boolean = !when (kind) {
        0 -> source.b().contains(p1)
        else -> source.b().contains(p1)
    }
}
