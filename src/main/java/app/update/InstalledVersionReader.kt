/*
 * Reads the running app's own version name and code from the package manager and returns them as a
 * BetaUpdateInfo.
 */
package app.update

import android.content.Context
import android.os.Build

class InstalledVersionReader(private val context: Context) {
    fun getInstalledVersion(): BetaUpdateInfo {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // The long version code exists only from API 28, so older devices widen the deprecated int
        // code.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
        
        return BetaUpdateInfo(packageInfo.versionName ?: "2.3.9", versionCode)
    }
}
