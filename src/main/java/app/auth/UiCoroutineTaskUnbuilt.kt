/*
 * OUT OF THE BUILD (README names it): UiCoroutineTask's modes that no screen builds any more (the AI
 * recommendations render, mode 1, and the QR menu poster, the last mode). Kept as they stood.
 */
package app.auth
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.insights.AiInsightsUiState
import app.menu.QrCodeGenerator
import app.model.SaleDetail
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream

internal class UiCoroutineTaskUnbuilt(
    private val mode: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val quaternary: Any?
) {
    /**
     * Builds a mode 1 task with the arguments reordered: the fragment goes to `primary`,
     * `statusView` to `secondary`, `messageView` to `tertiary` and the layout to `quaternary`,
     * which is the order mode 1 reads them back in.
     */
    constructor(
        fragment: AiRecommendationsFragment,
        layout: LinearLayout,
        statusView: TextView,
        messageView: TextView
    ) : this(1, fragment, statusView, messageView, layout)

    var scope: Any? = null

    fun invokeSuspend(result: Any?): Any? {
        return when (mode) {
            1 -> {
                val state = scope as AiInsightsUiState
                val fragment = primary as AiRecommendationsFragment
                // The tab selected now is read from the fragment on every render, not taken from
                // the state.
                fragment.renderRecommendations(state.summary, state.dismissedWidgetIds, quaternary as LinearLayout, secondary as TextView, tertiary as TextView, fragment.selectedTab)
                Unit
            }
            else -> {
                // Unlike mode 2, this branch returns the `Result` itself, so callers can read the
                // failure cause.
                val qrContent = primary as String
                val caption = secondary as String
                val context = tertiary as Context
                val authority = quaternary as String
                runCatching {
                    val bitmap = QrCodeGenerator.createPosterBitmap(qrContent, caption)
                    val directory = File(context.cacheDir, "qr_menu_posters")
                    directory.mkdirs()
                    // The file name is fixed, so each new poster overwrites the previous one.
                    val file = File(directory, "qr-menu-poster.png")
                    FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                    FileProvider.getUriForFile(context, authority, file)
                }
            }
        }
    }
}
