/*
 * OUT OF THE BUILD (README names it): kind 1 of app.auth.ShopLambda, the navigation library's own
 * merged lambda (it forwards restored back-stack entries to NavController internals, c2.g_2), which
 * the served navigation library holds. Kept as it stood.
 */
package app.auth

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal class ShopLambdaUnbuilt(
    val targetEntry: Any?, val backStackEntries: Any?, val activity: Any?, val activityArgs: Any?,
    val context: Any?, val type: Int
) {
    fun invoke(value: Any?): Any? = when (type) {
        1 -> {
            val navigated = targetEntry as Ref.BooleanRef
            val entries = backStackEntries as ArrayList<NavBackStackEntry>
            val lastNavigatedIndex = activity as Ref.IntRef
            val controller = activityArgs as c2.g_2
            val args = context as Bundle?
            val navBackStackEntry = value as NavBackStackEntry
            // The flag is set on every call, even when the entry is not in the list.
            navigated.element = true
            val index = entries.indexOf(navBackStackEntry)
            // Entries from lastNavigatedIndex up to and including the found one are forwarded, and
            // the index moves past it. For example, with the index at 0 and the entry at position
            // 2, positions 0 to 2 are sent and the index becomes 3, so a later entry at 4 sends
            // positions 3 and 4. An entry not in the list sends nothing and leaves the index
            // alone.
            val restoredEntries: List<NavBackStackEntry> = if (index != -1) {
                val next = index + 1
                val subList = entries.subList(lastNavigatedIndex.element, next)
                lastNavigatedIndex.element = next
                subList
            } else {
                emptyList()
            }
            controller.a(navBackStackEntry.destination, args, navBackStackEntry, restoredEntries)
            Unit
        }
        else -> throw IllegalStateException("ShopLambda kind $type")
    }
}
