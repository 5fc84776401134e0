/*
 * The location detection that waited on the location permission request of the sign-up screen:
 * once the permission is granted (CallbackDispatcher kind 0 invokes it), detection starts with the
 * views it was asked for.
 */
package app.auth

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import kotlin.jvm.internal.Ref.ObjectRef

class RegisterRetryAction(
    val fragment: RegisterFragment,
    val cityInput: EditText,
    val selectedCountry: ObjectRef<String>,
    val progress: ProgressBar,
    val icon: ImageView,
    val label: TextView,
    val button: LinearLayout,
    val phoneCodes: ArrayList<String>,
    val spinner: Spinner,
    val phoneInput: EditText,
    val root: View,
    val stateSpinner: Spinner
) : () -> Unit {
    override fun invoke() {
        // The user answered the permission request, so the detection counts as asked for.
        RegisterFragment.launchLocationDetection(
            fragment, cityInput, selectedCountry, progress, icon, label, button,
            phoneCodes, spinner, phoneInput, root, stateSpinner, true
        )
    }
}
