/*
 * Renders the register screen's state while its view is at least started. invoke passes every
 * captured view and holder to one new RegisterStateRenderer and gives it to repeatOnLifecycle on
 * the view lifecycle owner. That call starts the renderer each time the view reaches STARTED and
 * cancels it when the view drops below. It returns only once the view lifecycle is destroyed, so
 * the calling coroutine stays suspended for the whole view lifetime.
 */
package app.auth

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.register.RegisterStateRenderer
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are passed to the renderer by position, so reordering them changes which view each
 * argument feeds.
 */
class LifecycleLaunchBlock(
    val fragment: RegisterFragment,
    val rootView: View,
    val spinnerShop: View,
    val progressShop: TextView,
    val progressListener: TextView,
    val formListener: Button,
    val completeListener: LinearLayout,
    val step: LinearLayout,
    val options: ArrayList<String>,
    val digitInput: Spinner,
    val textInputEditText: Ref.ObjectRef<String>,
    val editText: EditText,
    val materialTextView: EditText,
    val textInputEditText3: View,
    val checkbox: Spinner,
    val materialButton: ProgressBar,
    val progressBar: ImageView,
    val textInputLayout: TextView,
    val section: LinearLayout,
    val materialTextView2: EditText,
    val textInputEditText4: EditText,
    @Suppress("UNUSED_PARAMETER") continuation: Any? = null,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Must run after the fragment's view exists, because viewLifecycleOwner throws when there is
     * no view.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The same renderer instance runs on every restart, so any state it holds carries over
        // between STARTED periods. The trailing null fills its last argument.
        fragment.viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            RegisterStateRenderer(
                fragment,
                rootView,
                spinnerShop,
                progressShop,
                progressListener,
                formListener,
                completeListener,
                step,
                options,
                digitInput,
                textInputEditText,
                editText,
                materialTextView,
                textInputEditText3,
                checkbox,
                materialButton,
                progressBar,
                textInputLayout,
                section,
                materialTextView2,
                textInputEditText4,
                null,
            ),
        )
    }
}
