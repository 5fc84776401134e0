/*
 * Shows a release's feature list in a bottom sheet that opens fully expanded. The notes text comes
 * from fragment arguments when present; otherwise a coroutine fetches the release notes document
 * through the injected checker, and if that gives null it uses the ReleaseConstants values. Every source ends
 * in populateFeatures, which splits the text into title/description pairs and inflates one row per
 * pair. Each row gets an icon and a tint, chosen by cycling through two parallel five-entry lists
 * and resolved by the companion helpers.
 */
package app.about

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import app.remote.FirebaseReadinessChecker
import app.remote.ReleaseFeature
import app.ui.BaseBottomSheetFragment

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Bottom sheet listing the features of a release, each with a colored icon.
 */
@AndroidEntryPoint
class ReleaseNotesSheet : BaseBottomSheetFragment() {

    @Inject
    lateinit var releaseNotesRepository: FirebaseReadinessChecker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_release_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Configure Bottom Sheet behavior and background
        dialog?.let {
            // The dialog window wraps the layout in Material's design_bottom_sheet container.
            // Clearing that container's background leaves only the inflated layout's own
            // background visible.
            val bottomSheet = it.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let { sheetView ->
                sheetView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                val behavior = BottomSheetBehavior.from(sheetView)
                // Combined with skipCollapsed, the sheet opens fully, and dragging it down hides
                // it instead of leaving it at a peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }

        val subtitleText           = view.findViewById<TextView>(R.id.text_release_subtitle)
        val gotItButton            = view.findViewById<MaterialButton>(R.id.btn_got_it)
        val progressBar            = view.findViewById<ProgressBar>(R.id.progress_bar)
        val containerLayout        = view.findViewById<LinearLayout>(R.id.features_container)

        // Blank arguments count as missing, so an empty string also falls back to the literal.
        val targetVersionFallback = arguments?.getString("arg_target_version")?.takeIf { it.isNotBlank() } ?: "2.3.9".removeSuffix("-debug")
        val dateLabelFallback = arguments?.getString("arg_date_label")?.takeIf { it.isNotBlank() } ?: "November 2026"

        // The subtitle is set right away so it shows while a fetch is pending; both later branches
        // overwrite it.
        subtitleText.text = "Version $targetVersionFallback  •  $dateLabelFallback"
        gotItButton.setOnClickListener { dismiss() }

        // These are re-read without fallbacks so that fetched values can still take precedence
        // over the defaults below.
        val targetVersion = arguments?.getString("arg_target_version")?.takeIf { it.isNotBlank() }
        val releaseNotesArg = arguments?.getString("arg_release_notes")?.takeIf { it.isNotBlank() }
        val dateLabel = arguments?.getString("arg_date_label")?.takeIf { it.isNotBlank() }

        if (!releaseNotesArg.isNullOrBlank()) {
            // Notes were passed in, so no network call is made and the list is drawn
            // synchronously.
            progressBar.visibility = View.GONE
            subtitleText.text = "Version ${targetVersion ?: "2.3.9".removeSuffix("-debug")}  •  ${dateLabel ?: "November 2026"}"
            containerLayout.visibility = View.VISIBLE
            containerLayout.removeAllViews()
            populateFeatures(releaseNotesArg, containerLayout)
        } else {
            // No notes were passed in, so fetch them from the repository
            progressBar.visibility = View.VISIBLE
            containerLayout.visibility = View.GONE
            // The fetch suspends inside the fragment's lifecycleScope, so it is cancelled when the
            // fragment is destroyed. The view updates below run only after fetchReleaseNotes
            // returns.
            lifecycleScope.launch {
                val remoteData = releaseNotesRepository.awaitFirebaseReady()

                progressBar.visibility = View.GONE
                containerLayout.visibility = View.VISIBLE
                // Clearing the container before populating keeps rows from being duplicated if it
                // already held children.
                containerLayout.removeAllViews()

                if (remoteData == null) {
                    // Fall back to the bundled notes
                    subtitleText.text = "Version ${ReleaseConstants.CURRENT_VERSION.removeSuffix("-debug")}  •  ${ReleaseConstants.RELEASE_DATE}"
                    populateFeatures(ReleaseConstants.RELEASE_NOTES, containerLayout)
                } else {
                    // Populate from the fetched data
                    val remoteTargetVersion = remoteData.version.takeIf { it.isNotBlank() } ?: targetVersion
                    val remoteReleaseNotes = remoteData.features.filterIsInstance<ReleaseFeature>().joinToString("\n") { "${it.title}: ${it.description}" }.takeIf { it.isNotBlank() }
                    val remoteDateLabel = remoteData.dateLabel.takeIf { it.isNotBlank() } ?: dateLabel

                    subtitleText.text = "Version ${remoteTargetVersion ?: ReleaseConstants.CURRENT_VERSION.removeSuffix("-debug")}  •  ${remoteDateLabel ?: ReleaseConstants.RELEASE_DATE}"
                    populateFeatures(remoteReleaseNotes ?: ReleaseConstants.RELEASE_NOTES, containerLayout)
                }
            }
        }
    }

    /**
     * Accepts either newline-separated or bullet-separated text. Line prefixes and header lines
     * are stripped, and every remaining line becomes a row. If nothing survives, a single generic
     * row is shown instead.
     */
    private fun populateFeatures(releaseNotes: String, container: LinearLayout) {
        val colors = listOf("orange", "blue", "green", "purple", "rose")
        val icons = listOf("lightning", "cube", "reports", "rocket", "sparkle")

        // Turns the two-character sequence backslash-n into real newlines and drops carriage
        // returns. For example, "Sync: faster\\nFixes" becomes two lines.
        val cleanedNotes = releaseNotes.replace("\\n", "\n").replace("\r", "")
        val rawLines = if (cleanedNotes.contains("\n")) {
            cleanedNotes.split("\n")
        } else {
            // With no newline, the text is split on "•". For example, "• A: x • B" gives ["", "A:
            // x ", "B"], and the blank first entry is removed by the filter below.
            cleanedNotes.split("•")
        }

        val bulletLines = rawLines
            .map { it.trim().removePrefix("•").removePrefix("-").trim() }
            .filter { it.isNotBlank() }
            // Filter out header lines such as "Release v..."
            .filterNot { it.startsWith("Release v", ignoreCase = true) }
            .filterNot { it.startsWith("Version ", ignoreCase = true) }
            .filterNot { it.startsWith("Oblelin POS v", ignoreCase = true) }
            .map { entry ->
                if (entry.contains(":")) {
                    // Splits at the first colon only. For example, "Time: 10:30 fix" gives the
                    // title "Time" and the description "10:30 fix".
                    val title = entry.substringBefore(":").trim()
                    val description = entry.substringAfter(":").trim()
                    Pair(title, description)
                } else {
                    // An entry with no colon keeps its whole text as the title and gets a fixed
                    // generic description.
                    Pair(entry.trim(), "Stability, hardware compatibility, and performance optimization.")
                }
            }

        // This is reached when the input is blank or contains only header and bullet lines.
        if (bulletLines.isEmpty()) {
            val defaultItem = layoutInflater.inflate(R.layout.item_release_feature, container, false)
            defaultItem.findViewById<TextView>(R.id.feature_title)?.text = "Performance & Bug Fixes"
            defaultItem.findViewById<TextView>(R.id.feature_description)?.text = "General stability improvements, graphics fixes, and retail enhancements."
            container.addView(defaultItem)
            return
        }

        // The icon and color lists both have five entries, so each icon always pairs with the same
        // color. For example, index 5 wraps to "lightning" and "orange", the same as index 0.
        for ((index, notePair) in bulletLines.withIndex()) {
            val (title, description) = notePair

            val itemView = layoutInflater.inflate(R.layout.item_release_feature, container, false)

            itemView.findViewById<TextView>(R.id.feature_title)?.text = title
            itemView.findViewById<TextView>(R.id.feature_description)?.text = description

            val iconView = itemView.findViewById<ImageView>(R.id.feature_icon)
            val iconContainer = itemView.findViewById<FrameLayout>(R.id.feature_icon_bg)

            // Assign dynamic vector icon
            val iconName = icons[index % icons.size]
            // Both list entries are resolved by iconForTone; a name it does not recognise would
            // give the sparkle drawable.
            iconView?.setImageResource(iconForTone(iconName))

            val colorName = colors[index % colors.size]
            val palette = tintPalette(colorName)

            // A null palette means parsing failed, and the row keeps the layout's default tints.
            if (palette != null) {
                iconView?.setColorFilter(palette.first)
                iconContainer?.backgroundTintList = ColorStateList.valueOf(palette.second)
            }

            container.addView(itemView)
        }
    }

    companion object {
        /**
         * Returns the icon color first and the background tint second. "red" and "rose" share a
         * pair, and any unknown name gets the same pair as "orange". Any exception from parseColor
         * makes it return null instead of throwing.
         */
        fun tintPalette(color: String): Pair<Int, Int>? {
            return try {
                when (color.lowercase()) {
                    "red", "rose" -> Pair(android.graphics.Color.parseColor("#F43F5E"), android.graphics.Color.parseColor("#FFF1F2"))
                    "blue" -> Pair(android.graphics.Color.parseColor("#3B82F6"), android.graphics.Color.parseColor("#EFF6FF"))
                    "green" -> Pair(android.graphics.Color.parseColor("#22C55E"), android.graphics.Color.parseColor("#F0FDF4"))
                    "orange" -> Pair(android.graphics.Color.parseColor("#F97316"), android.graphics.Color.parseColor("#FFF7ED"))
                    "purple" -> Pair(android.graphics.Color.parseColor("#A855F7"), android.graphics.Color.parseColor("#FAF5FF"))
                    "yellow" -> Pair(android.graphics.Color.parseColor("#EAB308"), android.graphics.Color.parseColor("#FEFCE8"))
                    else -> Pair(android.graphics.Color.parseColor("#F97316"), android.graphics.Color.parseColor("#FFF7ED"))
                }
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Maps a name to a drawable, ignoring case. "card" and "ledger" are accepted even though
         * populateFeatures never passes them, and any unmatched name falls to the sparkle icon.
         */
        fun iconForTone(tone: String): Int {
            return when (tone.lowercase()) {
                "rocket" -> R.drawable.ic_release_rocket
                "lightning" -> R.drawable.ic_release_lightning
                "card" -> R.drawable.ic_release_card
                "ledger" -> R.drawable.ic_release_ledger
                "reports" -> R.drawable.ic_release_reports
                "cube" -> R.drawable.ic_release_cube
                else -> R.drawable.ic_release_sparkle
            }
        }
    }
}
