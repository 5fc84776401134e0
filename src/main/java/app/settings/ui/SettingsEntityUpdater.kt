package app.settings.ui

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Copies the current [SettingsEntity] with one toggle set to [enabled]; [kind] picks which
 * toggle (0: automatic backup, any other: telemetry consent), and any kind other than 0 also
 * refreshes the update timestamp.
 */
class SettingsEntityUpdater(
    val enabled: Boolean,
    val kind: Int,
) : (SettingsEntity) -> SettingsEntity {

    override fun invoke(current: SettingsEntity): SettingsEntity = when (kind) {
        0 -> current.copy(
            autoBackupEnabled = enabled,
        )

        else -> current.copy(
            telemetryConsentGiven = enabled,
            updatedAt = System.currentTimeMillis(),
        )
    }
}
