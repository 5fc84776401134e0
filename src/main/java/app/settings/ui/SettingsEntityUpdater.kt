package app.settings.ui

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Copies the current [SettingsEntity] with one toggle set to [enabled]; [kind] picks which
 * toggle, and any kind other than 0 also refreshes the update timestamp.
 */
class SettingsEntityUpdater(
    val enabled: Boolean,
    val kind: Int,
) : (SettingsEntity) -> SettingsEntity {

    override fun invoke(current: SettingsEntity): SettingsEntity = when (kind) {
        0 -> current.copy(
            manualApprovalEnabled = enabled,
        )

        else -> current.copy(
            cashStartRequired = enabled,
            updatedAtEpochMillis = System.currentTimeMillis(),
        )
    }
}
