/*
 * Shows the About screen: version and release text, update status, and links to diagnostics,
 * release notes, website, support and locale-specific legal pages. All of it is rendered from
 * AboutViewModel's uiState while the view is started. The fragment also carries a pending
 * hosted-update download across recreation by saving it to the instance state bundle and restoring
 * it from there. Installation is attempted at three points: when DownloadManager broadcasts
 * completion between onStart and onStop, on every onResume, and when the install-permission screen
 * returns. A pending download is cleared only after HostedUpdateManager.verifyAndInstall succeeds.
 */
package com.oblelin.datafleepos.ui.about

import app.activitytasks.HiltFragment
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.about.AboutViewModel
import app.update.HostedUpdateManager
import app.update.PendingUpdateDownload
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AboutFragment : HiltFragment(R.layout.fragment_about) {

    @Inject
    lateinit var hostedUpdateManager: HostedUpdateManager

    private val viewModel: AboutViewModel by viewModels()

    /**
     * Holds the update download awaiting installation. In this class it is assigned only when
     * restoring saved state and cleared after a successful install. Both the broadcast receiver
     * and resumePendingInstall read it.
     */
    private var pendingDownload: PendingUpdateDownload? = null

    /**
     * Returning from the install-permission screen retries the install, because the user may have
     * just granted the permission that resumePendingInstall checks.
     */
    private val requestInstallPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { resumePendingInstall() }

    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the default when the extra is missing, so the id > 0 check drops broadcasts
            // without an id. The id comparison then drops completions of unrelated downloads.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Copying the field into a local gives a stable non-null value for both the comparison
            // and the install call.
            val download = pendingDownload
            if (id > 0L && download != null && download.downloadId == id) installPendingUpdate(download)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Resuming catches downloads that finished while the receiver was unregistered, since the
        // receiver only listens between onStart and onStop.
        resumePendingInstall()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // All five fields are saved so the pending install survives recreation. Nothing is written
        // when no download is pending, and that absence restores as a zero id.
        pendingDownload?.let {
            outState.putLong(KEY_PENDING_DOWNLOAD_ID, it.downloadId)
            outState.putString(KEY_PENDING_FILE_PATH, it.filePath)
            outState.putString(KEY_PENDING_VERSION_NAME, it.versionName)
            outState.putLong(KEY_PENDING_VERSION_CODE, it.versionCode)
            outState.putString(KEY_PENDING_SHA256, it.sha256)
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered here and unregistered in onStop, so completion broadcasts are
        // handled only while the fragment is started.
        ContextCompat.registerReceiver(
            requireContext(), downloadCompleteReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // runCatching absorbs the exception that unregisterReceiver throws when the receiver is
        // not currently registered.
        runCatching { requireContext().unregisterReceiver(downloadCompleteReceiver) }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restoration keys off the saved id. getLong returns 0 for a missing key, so a bundle
        // saved without a pending download yields null. Missing strings become empty through
        // orEmpty.
        pendingDownload = if (savedInstanceState != null) {
            val downloadId = savedInstanceState.getLong(KEY_PENDING_DOWNLOAD_ID)
            if (downloadId > 0L) PendingUpdateDownload(
                downloadId = downloadId,
                filePath = savedInstanceState.getString(KEY_PENDING_FILE_PATH).orEmpty(),
                versionName = savedInstanceState.getString(KEY_PENDING_VERSION_NAME).orEmpty(),
                versionCode = savedInstanceState.getLong(KEY_PENDING_VERSION_CODE),
                sha256 = savedInstanceState.getString(KEY_PENDING_SHA256).orEmpty()
            ) else null
        } else null

        val versionText = view.findViewById<TextView>(R.id.about_version_build_text)
        val betaTag = view.findViewById<TextView>(R.id.about_beta_tag)
        val statusTitle = view.findViewById<TextView>(R.id.about_update_status_title)
        val statusDesc = view.findViewById<TextView>(R.id.about_update_status_desc)
        val checkUpdatesButton = view.findViewById<MaterialButton>(R.id.btn_check_updates)
        val viewDiagnostics = view.findViewById<TextView>(R.id.btn_view_diagnostics)
        val whatsNewVersion = view.findViewById<TextView>(R.id.about_whatsnew_version)
        val whatsNewSummary = view.findViewById<TextView>(R.id.about_whatsnew_summary)
        val viewReleaseNotes = view.findViewById<TextView>(R.id.btn_view_release_notes)

        whatsNewSummary.text = ("• QA audit remediation (fix/qa-audit-2026-12-06): historical gross-profit retention for inactive/deleted products (H-01), tax-inclusive CSV/tax export taxable base fix (H-02), 0/2/3-decimal export precision (L-02), restored expense/cash-shift sync queue hygiene (M-04), tablet + Stock / 150% font scale layout fix (M-01), regionalized non-India QR & tax labels (M-02), and tax-inclusive checkout wording (L-01).\n" +
            "• Verified on Lenovo TB305XU (HA2H6KP8): 960 JVM unit tests, lintDebug (0 errors), and 13 instrumentation tests passing.").replace("\\n", "\n")

        val btnWebsite = view.findViewById<TextView>(R.id.btn_about_website)
        val btnSupport = view.findViewById<TextView>(R.id.btn_about_support)
        val btnPrivacy = view.findViewById<TextView>(R.id.btn_about_privacy)
        val btnTerms = view.findViewById<TextView>(R.id.btn_about_terms)

        checkUpdatesButton.setOnClickListener { checkForUpdates() }
        viewDiagnostics.setOnClickListener { findNavController().navigate(R.id.nav_diagnostics) }
        viewReleaseNotes.setOnClickListener { findNavController().navigate(R.id.nav_release_notes) }
        view.findViewById<View>(R.id.card_whats_new)?.setOnClickListener { findNavController().navigate(R.id.nav_release_notes) }

        btnWebsite.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, getString(R.string.about_website_url).toUri()))
        }
        btnSupport.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, getString(R.string.about_support_url).toUri()))
        }
        // The locale is read once when the view is created. A language change while this view
        // exists affects the legal links only after the view is rebuilt.
        val isChinese = Locale.getDefault().language.equals("zh", ignoreCase = true)
        btnPrivacy.setOnClickListener {
            val langUrl = if (isChinese) LegalUrls.LEGAL_PRIVACY_ZH else LegalUrls.LEGAL_PRIVACY_EN
            startActivity(Intent(Intent.ACTION_VIEW, langUrl.toUri()))
        }
        btnTerms.setOnClickListener {
            val langUrl = if (isChinese) LegalUrls.LEGAL_TERMS_ZH else LegalUrls.LEGAL_TERMS_EN
            startActivity(Intent(Intent.ACTION_VIEW, langUrl.toUri()))
        }

        // repeatOnLifecycle(STARTED) cancels collection when the view stops and restarts it on
        // start. Views are touched only while visible, and the latest state is rendered again on
        // return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    versionText.text = state.versionText
                    whatsNewVersion.text = state.whatsNewTitle
                    betaTag.isVisible = state.showBetaTag
                    checkUpdatesButton.isEnabled = state.hasUpdateLink
                    // While a check is running, the fixed checking strings are shown. Otherwise
                    // PutXlAutoUpdate.statusFor picks the title and description resources from the
                    // state and the device's supported ABIs.
                    if (state.isCheckingForUpdates) {
                        statusTitle.text = getString(R.string.about_update_state_checking)
                        statusDesc.text = getString(R.string.about_update_state_checking_desc)
                    } else {
                        val putXlAutoUpdate = PutXlAutoUpdate.statusFor(state, android.os.Build.SUPPORTED_ABIS)
                        statusTitle.text = getString(putXlAutoUpdate.titleRes)
                        statusDesc.text = getString(putXlAutoUpdate.descriptionRes)
                    }
                }
            }
        }
    }

    /**
     * Reads the current uiState value rather than a collected copy, so the click always reflects
     * the latest state. With a hosted update link, that link is opened. Otherwise a toast is
     * shown, the store app is tried first, and the store web page is the fallback.
     */
    private fun checkForUpdates() {
        val state = viewModel.uiState.value
        if (state.hasUpdateLink) {
            startActivity(Intent(Intent.ACTION_VIEW, state.updateUrl.toUri()))
            return
        }
        Toast.makeText(requireContext(), R.string.google_play_update_unavailable, Toast.LENGTH_SHORT).show()
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            "market://details?id=${requireContext().packageName}".toUri()
        )
        val playIntent = Intent(
            Intent.ACTION_VIEW,
            "https://play.google.com/store/apps/details?id=com.oblelin.pos".toUri()
        )
        // startActivity throws when no app handles the market URI, and runCatching turns that
        // failure into the web-page attempt.
        runCatching { startActivity(marketIntent) }.onFailure {
            startActivity(playIntent)
        }
    }

    /**
     * verifyAndInstall receives the file path and the expected SHA-256. pendingDownload is cleared
     * only when the call returns normally. On failure a toast is shown and the download stays
     * pending for the next resume or broadcast.
     */
    private fun installPendingUpdate(download: PendingUpdateDownload) {
        runCatching {
            hostedUpdateManager.verifyAndInstall(download.filePath, download.sha256)
        }.onSuccess {
            pendingDownload = null
        }.onFailure {
            Toast.makeText(requireContext(), R.string.hosted_update_install_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Installs only when three conditions hold: a download is pending, install permission is
     * granted on API 26 and later, and DownloadManager reports the download succeeded. Any unmet
     * condition returns silently and leaves the download pending.
     */
    private fun resumePendingInstall() {
        val download = pendingDownload ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !hostedUpdateManager.context.packageManager.canRequestPackageInstalls()
        ) return
        val status = hostedUpdateManager.getDownloadStatus(download.downloadId)
        if (status.isSuccessful) installPendingUpdate(download)
    }

    /**
     * These are the bundle keys for the five PendingUpdateDownload fields. onSaveInstanceState and
     * onViewCreated must use the same keys for restoration to work.
     */
    private companion object {
        const val KEY_PENDING_DOWNLOAD_ID = "pending_download_id"
        const val KEY_PENDING_FILE_PATH = "pending_download_path"
        const val KEY_PENDING_VERSION_NAME = "pending_download_version_name"
        const val KEY_PENDING_VERSION_CODE = "pending_download_version_code"
        const val KEY_PENDING_SHA256 = "pending_download_sha256"
    }
}
