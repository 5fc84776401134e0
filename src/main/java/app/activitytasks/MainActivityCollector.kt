/*
 * Flow collectors of MainActivity's start-up tasks (StartupCoroutine2), chosen by kind: 1 shows the
 * blocking update dialog when the forced-update state becomes HARD_BLOCK, 2 hands an available
 * update to onUpdateAvailable, 3 applies the shop settings' selling mode, staff flag and owner PIN
 * to the activity and refreshes the bottom bar, and 4 tags analytics with the signed-in shop.
 */
package app.activitytasks

import app.model.ShopInfo
import app.update.ForcedUpdateState
import app.update.UpdateAvailable
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.FlowCollector

class MainActivityCollector(val activity: MainActivity, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> if (value == ForcedUpdateState.HARD_BLOCK) activity.showForcedUpdateBlockDialog()
            2 -> if (value is UpdateAvailable) activity.onUpdateAvailable(value)
            3 -> {
                val entity = value as SettingsEntity? ?: return
                activity.modeKey = entity.orderMode
                activity.isStaffLoggedIn = entity.staffModeEnabled || MainActivity.isKioskMode(entity.orderMode)
                // The owner PIN that the unlock dialog checks against.
                activity.lastNavRoute = entity.staffPin
                activity.updateBottomNavVisibility()
            }
            else -> {
                val info = value as ShopInfo? ?: return
                activity.telemetry.setShopId(info.shopId)
            }
        }
    }
}
