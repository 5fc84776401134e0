/*
 * A deferred action run on a click or once an activity is ready; kind picks the body. Kind 2: the
 * dashboard's explore-mode banner ("Create Store"), which leaves the sample store for the
 * registration of a real one. Other kinds belong to their screens (kind 8: the product list's
 * pending product action).
 */
package app.auth

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R

class SwitchAction(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> (target as DashboardFragment).navigateWhenStarted(R.id.registerFragment, null)
            else -> Unit
        }
    }
}
