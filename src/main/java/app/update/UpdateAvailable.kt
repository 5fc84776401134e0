/*
 * An update state meaning an update should be offered; UpdateFailureListener sets updateInfo to
 * null.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo

data class UpdateAvailable(
    val updateInfo: AppUpdateInfo?,
    val isImmediate: Boolean,
    val emergencyMessage: String? = null,
    val latestVersionCode: Long = 0L,
    val latestVersionName: String? = null
) : UpdateState()
