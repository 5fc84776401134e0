/*
 * Routes callbacks from many libraries and screens into one object: each method casts target to
 * the type its caller expects, and kind picks the branch where one method serves several callers.
 * Menu clicks build navigation options and navigate. Chip changes set customer or notification
 * filters. Activity results handle permissions and picked documents. Deferred providers and task
 * continuations go to static helpers. Other branches run transport database upkeep in transactions
 * or post a gzip JSON request over HTTP. No state is shared beyond the two constructor fields, so
 * a kind paired with the wrong target fails at its cast with ClassCastException.
 * The libraries' own merged lambdas (navigation UI, Crashlytics, Firebase, datatransport) stand
 * apart in CallbackDispatcherLibrary.kt, out of the build.
 */
package app.auth

import android.Manifest
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import app.model.AlertCategory
import app.speech.VoiceInputBottomSheet
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Shared callback implementation: [kind] selects which behaviour runs against [target].
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : ActivityResultCallback<Any?>, ChipGroup.OnCheckedStateChangeListener, Toolbar.OnMenuItemClickListener {

    /**
     * Only the first element of list is read, so if several chip ids arrive the rest are ignored.
     */
    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) = b(group, ArrayList(checkedIds))

    fun b(group: ChipGroup, list: ArrayList<*>) {
        when (kind) {
            else -> {
                val sheet = target as app.notifications.NotificationsBottomSheet
                // Unlike the customer branch, an empty list is treated as R.id.chip_all, which
                // reaches else and gives a null category. applyFilter runs on every call, so the
                // list is rebuilt after each change.
                val checkedId = list.firstOrNull() as Int? ?: R.id.chip_all
                sheet.activeFilter = when (checkedId) {
                    R.id.chip_stock -> AlertCategory.STOCK
                    R.id.chip_subscription -> AlertCategory.SUBSCRIPTION
                    R.id.chip_business -> AlertCategory.BUSINESS
                    R.id.chip_action -> AlertCategory.ACTION_REQUIRED
                    R.id.chip_oblelin -> AlertCategory.OBLELIN
                    else -> null
                }
                sheet.applyFilter()
            }
        }
    }

    /**
     * The result's type depends on kind: a permission map for 0, a Boolean for 20. The kinds no
     * screen registers any more (22, 27, the import fallback and the customer chips) stand in
     * CallbackDispatcherUnbuilt.kt, out of the build.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as RegisterFragment
                val perms = result as Map<String, Boolean>
                // Either coarse or fine location is enough. A missing key gives null, which is not
                // equal to true and so counts as not granted.
                val granted = perms[Manifest.permission.ACCESS_COARSE_LOCATION] == true || perms[Manifest.permission.ACCESS_FINE_LOCATION] == true
                if (granted) {
                    fragment.locationCallback?.invoke()
                } else {
                    // The toast is skipped when the fragment has no context, as after it is
                    // detached.
                    fragment.context?.let { Toast.makeText(it, "Location permission not granted. You can enter details manually.", Toast.LENGTH_SHORT).show() }
                }
            }
            20 -> {
                val fragment = target as PosFragment
                val ok = result as Boolean
                if (ok) VoiceInputBottomSheet().show(fragment.childFragmentManager, "VoiceInputBottomSheet")
                else Toast.makeText(fragment.requireContext(), R.string.voice_permission_required, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only R.id.action_logout is handled: it shows a confirmation dialog and returns true. Other
     * items return false so they can be handled elsewhere. fragment.signOut runs only from the
     * lambda attached with the Sign out label; Cancel has no action.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val fragment = target as SettingsFragment
        if (item.itemId == R.id.action_logout) {
            val builder = MaterialAlertDialogBuilder(fragment.requireContext())
            builder.setTitle("Sign out?")
            builder.setMessage("Are you sure you want to sign out of this store account?")
            builder.setNegativeButton("Cancel", null)
            builder.setPositiveButton("Sign out") { _, _ -> fragment.signOut() }
            builder.show()
            return true
        }
        return false
    }
}
