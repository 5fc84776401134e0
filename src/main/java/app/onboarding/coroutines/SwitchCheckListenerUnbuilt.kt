/*
 * OUT OF THE BUILD (README names it): the kinds of SwitchCheckListener that no screen builds any more
 * (purchase drawer toggle, auto backup, label gap mode) and the Material chip's own merged listener.
 * Kept as they stood.
 */
package app.onboarding.coroutines
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.google.android.material.chip.Chip
import kotlinx.coroutines.flow.update

internal class SwitchCheckListenerUnbuilt(private val owner: Any, private val kind: Int) {
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            1 -> {
                val f0 = owner as PurchaseEntryFragment
                // The flow's update applies the copy atomically, so a concurrent change to other
                // state fields is not lost.
                f0.viewModel.uiState.update { it.copy(paidFromDrawer = isChecked) }
            }
            2 -> {
                val f0 = owner as BackupRestoreFragment
                f0.viewModel.updateSetting { it.copy(autoBackup = isChecked) }
            }
            3 -> {
                val f0 = owner as PrinterSetupFragment
                // The flag and the preference are written only while updatingSwitch is false; when
                // it is true the toggle changes nothing here.
                if (!f0.updatingSwitch) {
                    f0.suppressSwitchSync = true
                    f0.viewModel.contextHolder.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("product_label_tspl_gap_mode", isChecked)
                        .apply()
                }
            }
            else -> {
                val chip = owner as Chip
                val internalListener = chip.u
                if (internalListener != null) {
                    val group = (internalListener as o8.j).b as h8.i0_2
                    if (if (isChecked) group.a(chip) else group.e(chip, group.c)) {
                        group.d()
                    }
                }
                // This call runs after the block above, and it also runs when u is null.
                chip.t?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }
}
