/*
 * OUT OF THE BUILD (README names it): the variants of UiUpdateCoroutine that no caller builds any more
 * (category and support renders, the licence expiry watcher that app.pos.ui.ShopTaskCoroutine runs
 * for SessionExpiryMonitor today). Kept as they stood.
 */
package app.license
import android.view.View
import android.widget.Toast
import androidx.datastore.preferences.core.MutablePreferences
import androidx.recyclerview.widget.RecyclerView
import app.model.ShopInfo
import app.currency.CurrencyFormatter
import app.pos.ui.CategoryEditSheet
import app.repository.CategoryResult
import app.repository.CategorySuccess
import app.repository.SyncStateIdle
import app.repository.SyncStateRunning
import app.transfer.SessionExpiryMonitor
import app.update.HostedUpdateManager
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

internal class UiUpdateCoroutineUnbuilt(
    private val variant: Int,
    private var argument: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) {
    @Suppress("UNCHECKED_CAST")
    fun invokeSuspend(): Any {
        when (variant) {
            0 -> {
                val preferences = argument as MutablePreferences
                // Keys come from the shop id, so each shop's snapshot sits under its own
                // preference names; these are the same four keys that
                // LicenseRepository.saveSnapshot writes.
                val keys = LicenseRepository.licenseKeysFor(second as String)
                val snapshot = third as VerifiedPlayPurchaseRecord
                preferences[keys.verifiedPlayTokenHash] = snapshot.tokenHash
                preferences[keys.verifiedPlayPurchaseTime] = snapshot.purchaseTime
                preferences[keys.verifiedPlayExpiryDate] = snapshot.expiryDate
                preferences[keys.verifiedPlayRemoteUpdatedAt] = snapshot.remoteUpdatedAt
            }
            1 -> {
                val sheet = argument as CategoryEditSheet
                val name = second as String
                // The save button is re-enabled for every result, so the user can retry after an
                // error.
                sheet.btnSave.isEnabled = true
                // SyncStateRunning and SyncStateIdle are read here as the duplicate-name and
                // blank-name outcomes, shown as field errors while the sheet stays open; any other
                // non-success result only shows a toast.
                when (val result = first as CategoryResult) {
                    is CategorySuccess -> {
                        // Delete the replaced local image file if it changed
                        val oldPath = (third as CategoryEntity?)?.localImagePath ?: ""
                        val newPath = result.category.localImagePath
                        // The old image is removed only when one existed and the saved category
                        // now points elsewhere, for example old a.jpg and new b.jpg.
                        if (oldPath.isNotEmpty() && oldPath != newPath) {
                            val oldFile = File(oldPath)
                            val imgDir = File(
                                sheet.requireContext().filesDir, "category_images")
                            // Deletion is limited to files directly inside the app's
                            // category_images folder; canonical paths resolve links and dot
                            // segments before comparing, so a stored path elsewhere is left alone.
                            if (oldFile.parentFile?.canonicalPath == imgDir.canonicalPath) {
                                oldFile.delete()
                            }
                        }
                        Toast.makeText(sheet.requireContext(), "✓ Category saved", Toast.LENGTH_SHORT).show()
                        sheet.dismiss()
                    }
                    is SyncStateRunning -> sheet.inputName.error = "A category named '${name}' already exists"
                    is SyncStateIdle   -> sheet.inputName.error = "Category name cannot be blank"
                    else        -> Toast.makeText(
                        sheet.requireContext(),
                        "Failed to save category",
                        Toast.LENGTH_SHORT).show()
                }
            }
            3 -> {
                PosFragment.revealCartBar(
                    argument as View,
                    third as View,
                    first as PosFragment,
                    second as MaterialCardView
                )
            }
            4 -> {
                val settings = argument as SettingsEntity
                val currencyCode = settings.currencyCode
                val shopId = settings.shopId
                // Both price fields get the same symbol followed by a space; either field may be
                // null and is then skipped.
                val sym = CurrencyFormatter.currencySymbol(currencyCode, settings.country)
                (first as TextInputLayout?)?.prefixText        = "$sym "
                (second as TextInputLayout?)?.prefixText       = "$sym "
                if (shopId.isNotBlank()) {
                    val fragment = third as ProductEditFragment
                    // The draft prompt runs at most once per fragment and only for new products:
                    // hasCheckedDraft is set before loading, so later settings emissions skip it.
                    if (
                        fragment.productId == null && !fragment.hasCheckedDraft) {
                        fragment.hasCheckedDraft = true
                        if (shopId.isNotBlank() && fragment.productId == null) {
                            val savedDraft = fragment.productDraftPreferences.loadDraft(shopId, null)
                            // No dialog is shown once the fragment is detached or its state is
                            // saved. Any earlier dialog is dismissed first so prompts never stack,
                            // and the prompt cannot be cancelled, so the user must choose resume
                            // or start fresh.
                            if (savedDraft != null && fragment.isAdded && !fragment.parentFragmentManager.isStateSaved) {
                                fragment.activeDialog?.dismiss()
                                fragment.activeDialog = MaterialAlertDialogBuilder(fragment.requireContext())
                                    .setTitle(R.string.resume_draft_title)
                                    .setMessage(R.string.resume_draft_message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.resume_draft_action_resume) { _, _ -> fragment.applyDraft(savedDraft) }
                                    .setNegativeButton(R.string.resume_draft_action_start_fresh) { _, _ -> fragment.clearDraftForShop(shopId) }
                                    .show()
                            }
                        }
                    }
                }
            }
            else -> {
                val shopInfo = argument as ShopInfo?
                val monitor = first as SessionExpiryMonitor
                // Any earlier watcher is cancelled first, so at most one job runs per monitor even
                // when shop info is emitted repeatedly.
                monitor.monitorJob?.cancel()
                monitor.monitorJob = null

                // Only start expiry monitoring when a license actually exists
                if (shopInfo != null && shopInfo.hasLicense()) {
                    monitor.monitorJob = (second as CoroutineScope).launch {
                        // Records expiry times already warned about, so one expiry gets at most
                        // one warning per job.
                        val warningIssuedForExpiryAt = mutableSetOf<Long>()
                        val expiryMs = shopInfo.expiryDate
                        // An expiry of 0 means none is stored, and the job ends without watching.
                        if (expiryMs == 0L) return@launch

                        while (isActive) {
                            val now = System.currentTimeMillis()
                            // Once expired, onExpired fires only if a session is active, and the
                            // loop stops either way.
                            if (now >= expiryMs) {
                                if (monitor.isSessionActive()) {
                                    monitor.onExpired.invoke()
                                }
                                break
                            }

                            val remaining = expiryMs - now
                            // For example, if WARNING_THRESHOLD_MS were one day and three hours
                            // remained, one warning carrying that remaining time would be sent,
                            // and later passes would skip it.
                            if (remaining <= SessionExpiryMonitor.WARNING_THRESHOLD_MS &&
                                expiryMs !in warningIssuedForExpiryAt &&
                                monitor.isSessionActive()) {
                                warningIssuedForExpiryAt += expiryMs
                                monitor.onExpiringSoon.invoke(
                                    HostedUpdateManager.buildExpiryWarning(remaining))
                            }

                            // Polling is tighter inside the warning window; because delay is
                            // cancellable, cancelling monitorJob ends the loop even mid-wait.
                            val waitMs = if (remaining <= SessionExpiryMonitor.WARNING_THRESHOLD_MS)
                                SessionExpiryMonitor.MONITOR_INTERVAL_EXPIRING_MS
                            else
                                SessionExpiryMonitor.MONITOR_INTERVAL_DEFAULT_MS

                            delay(waitMs)
                        }
                    }
                }
            }
        }
        return Unit
    }
}
