/*
 * When invoked with an entry, it sets both shared flags true before calling update. Callers
 * therefore see the flags set even if update throws.
 */
package app.state

import kotlin.jvm.internal.Ref

class EntryUpdateAction(
    val firstFlag: Ref.BooleanRef,
    val secondFlag: Ref.BooleanRef,
    val updater: NavControllerState,
    val replaceExisting: Boolean,
    val context: ae.j<*>,
) : ne.l_2<z1.h_2, Unit> {
    override fun invoke(p1: z1.h_2) {
        firstFlag.element = true
        secondFlag.element = true
        updater.update(p1, replaceExisting, context)
    }
}
