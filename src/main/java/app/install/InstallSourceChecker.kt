/*
 * Reports whether the app came from the Play Store. It asks the package manager which package
 * installed this app, uses an API suited to the platform level, and treats any failed lookup as
 * sideloaded.
 */
package app.install

import android.content.Context
import android.os.Build
import app.update.InstallSource

class InstallSourceChecker(val context: Context) {
    
    fun getInstallSource(): InstallSource {
        // On API 30 (R) and above this uses getInstallSourceInfo, and older levels use the
        // deprecated getInstallerPackageName; runCatching turns any exception from either call
        // into null.
        val installerPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            runCatching {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            }.getOrNull()
        } else {
            @Suppress("DEPRECATION")
            runCatching {
                context.packageManager.getInstallerPackageName(context.packageName)
            }.getOrNull()
        }
        
        // Only the exact installer name "com.android.vending" gives PLAY_STORE; null or any other
        // installer gives SIDELOADED.
        return when (installerPackageName) {
            "com.android.vending" -> InstallSource.PLAY_STORE
            else -> InstallSource.SIDELOADED
        }
    }
}
