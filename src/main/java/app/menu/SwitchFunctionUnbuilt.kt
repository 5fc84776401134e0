/*
 * OUT OF THE BUILD (README names it): two branches of SwitchFunction.invoke's when (caseId), moved
 * verbatim. No file constructs SwitchFunction with case 2 or 15, and they name an R8-short library
 * class with no public class behind it (b2.j.a_2, navigation-fragment's internal
 * ClearEntryStateViewModel) and firebase-sessions' internal component; the built
 * class throws for these cases.
 */
package app.menu

import androidx.datastore.core.CorruptionException
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.firebase.sessions.FirebaseSessionsComponent

internal class SwitchFunctionUnbuilt(val caseId: Int) : (Any) -> Any? {

    override fun invoke(input: Any): Any? {
        return when (caseId) {
            2 -> {
                input as CreationExtras
                b2.j.a_2()
            }
            15 -> {
                FirebaseSessionsComponent.MainModule.c(input as CorruptionException)
            }
            else -> throw IllegalStateException("case $caseId is in SwitchFunction.kt")
        }
    }
}
