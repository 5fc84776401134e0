/*
 * Handles the registration screen's back action. On step 2 it returns the form by calling
 * RegisterFragment.showStep with every view the step switch touches and 1 as the last argument. On
 * any other step it leaves the screen by popping the back stack.
 */
package app.auth

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class RegisterClickListener(
    val `object`: RegisterFragment,
    val templateBuilder1: LinearLayout,
    val templateBuilder2: LinearLayout,
    val middlewares: ArrayList<String>,
    val argumentCaptor1: Spinner,
    val argumentCaptor2: Ref.ObjectRef<String>,
    val extraNote: EditText,
    val dbConnection: EditText,
    val dbOptions: View,
    val sql: Spinner,
    val gitCommitId: ProgressBar,
    val errorCount: ImageView,
    val timerFuture: TextView,
    val executorService: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View) {
        `object`.apply {
            if (`object`.currentStep == 2) {
                RegisterFragment.showStep(this, templateBuilder1, templateBuilder2, middlewares, argumentCaptor1, argumentCaptor2, extraNote, dbConnection, dbOptions, sql, gitCommitId, errorCount, timerFuture, executorService, 1)
            } else if (isAdded && !isStateSaved) {
                runCatching {
                    findNavController().popBackStack()
                }
            }
        }
    }
}
