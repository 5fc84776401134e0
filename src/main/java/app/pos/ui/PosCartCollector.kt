/*
 * Starts collecting point-of-sale screen state tied to the fragment's view lifecycle. When invoked
 * as a coroutine body, it hands every captured view, layout manager, reference, flag and device
 * capability to a PosStateCollector and runs that collector through repeatOnLifecycle. Keeping all
 * these references in one object lets the caller launch the collection as a single value. The
 * collector always works on exactly the views passed in at construction.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceCapabilities
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope

/** Runs [PosStateCollector] with the given views while the fragment's view is started. */
class PosCartCollector(
    val fragment: PosFragment,
    val firstRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val secondRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val firstText: TextView,
    val firstButton: Button,
    val secondButton: Button,
    val secondText: TextView,
    val thirdText: TextView?,
    val fourthText: TextView,
    val recyclerView: RecyclerView,
    val firstView: View,
    val fifthText: TextView?,
    val sixthText: TextView?,
    val secondView: View?,
    val thirdView: View?,
    val fourthView: View,
    val cardView: MaterialCardView?,
    val flagRef: kotlin.jvm.internal.Ref.BooleanRef,
    val thirdButton: Button,
    val fourthButton: Button,
    val fifthView: View,
    val firstGridManager: GridLayoutManager,
    val secondGridManager: GridLayoutManager,
    val flag: Boolean,
    val sixthView: View,
    val deviceCapabilities: DeviceCapabilities,
    val seventhText: TextView,
    val seventhView: View,
    val eighthView: View?,
    val ninthView: View?,
    val materialButton: MaterialButton,
    val fifthButton: Button,
    val editText: EditText,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The view lifecycle owner is used rather than the fragment itself, so collection stops
        // when the view is destroyed even while the fragment instance stays alive, for example on
        // the back stack.
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        // repeatOnLifecycle starts the collector each time the view reaches STARTED and cancels it
        // when the view drops below STARTED. It suspends until the lifecycle is destroyed, so this
        // invoke does not return while the view exists.
        viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            PosStateCollector(
                fragment, firstRef, secondRef, firstText, firstButton, secondButton, secondText, thirdText,
                fourthText, recyclerView, firstView, fifthText, sixthText, secondView, thirdView, fourthView,
                cardView, flagRef, thirdButton, fourthButton, fifthView, firstGridManager, secondGridManager,
                flag, sixthView, deviceCapabilities, seventhText, seventhView, eighthView, ninthView,
                materialButton, fifthButton, editText,
            ),
        )
    }
}
