/*
 * Routes a tap on the About screen by the kind fixed at construction. 0 starts a Google Play
 * update lookup, 1 opens diagnostics, 2 shows the release notes sheet, 3 opens an external page,
 * and every other value, including negatives, opens support.
 */
package app.about

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.oblelin.datafleepos.ui.about.AboutFragment
import com.oblelin.pos.R
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import app.navigation.NavigationHelper
import releasenotes.BottomSheetFactory

class AboutClickListener(
    val fragment: AboutFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The toast is shown first because the lookup result only arrives later, through
                // the Task listeners below.
                Toast.makeText(fragment.requireContext(), R.string.checking_google_play_updates, Toast.LENGTH_SHORT).show()
                val appUpdateManager = AppUpdateManagerFactory.create(fragment.requireContext())
                // On success the info goes to UpdateCheckCallback kind 0, which chooses between
                // Play's flexible flow and the fragment's own check.
                appUpdateManager.appUpdateInfo
                    .addOnSuccessListener { UpdateCheckCallback(0, fragment, appUpdateManager).invoke(it) }
                    // When the lookup itself fails, the fragment's own check runs instead.
                    .addOnFailureListener { fragment.checkForUpdates() }
            }
            1 -> NavigationHelper.findNavController(fragment).navigate(R.id.action_aboutFragment_to_diagnosticsFragment, null, null)
            // The sheet goes on the child fragment manager under a fixed tag, so its lifetime
            // follows this fragment.
            2 -> BottomSheetFactory.newInstance(7, null).show(fragment.getChildFragmentManager(), "ReleaseNotesBottomSheet")
            3 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pos-vendor.example"))
                fragment.startActivity(intent)
            }
            else -> NavigationHelper.findNavController(fragment).navigate(R.id.action_aboutFragment_to_supportFragment, null, null)
        }
    }
}
