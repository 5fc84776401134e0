/*
 * A predicate that is true for keys absent from the bundle. Both kind branches test
 * bundle.containsKey the same way.
 */
package app.state

import android.os.Bundle

class BundleKeyFilter(
    val kind: Int,
    val bundle: Bundle,
) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean = !when (kind) {
        0 -> bundle.containsKey(p1)
        else -> bundle.containsKey(p1)
    }
}
