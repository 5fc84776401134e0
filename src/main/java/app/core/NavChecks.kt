/*
 * NavChecks.merge: the cloud's settings (their missing charges already taken from the stored row
 * by RemoteSettingsSnapshot.applyTo) merged over the stored row before the sync writes them.
 */
package app.core

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

object NavChecks {
    /** The cloud's row, except a logo that the document does not name: the stored one stays. */
    @JvmStatic
    fun merge(remote: SettingsEntity, local: SettingsEntity?): SettingsEntity =
        if (local == null) remote else remote.copy(logoImagePath = remote.logoImagePath.ifBlank { local.logoImagePath })
}
