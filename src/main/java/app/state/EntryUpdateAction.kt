/*
 * When invoked with an entry, it sets both shared flags true before calling update. Callers
 * therefore see the flags set even if update throws.
 */
package app.state

import kotlin.jvm.internal.Ref
import androidx.navigation.NavBackStackEntry

class EntryUpdateAction(
    val firstFlag: Ref.BooleanRef,
    val secondFlag: Ref.BooleanRef,
    val updater: NavControllerState,
    val replaceExisting: Boolean,
    val context: kotlin.collections.ArrayDeque<*>,
) : Function1<NavBackStackEntry, Unit> {
    override fun invoke(p1: NavBackStackEntry) {
        firstFlag.element = true
        secondFlag.element = true
        updater.update(p1, replaceExisting, context)
    }
}
