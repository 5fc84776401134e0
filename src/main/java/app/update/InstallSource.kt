/*
 * Where the installed app came from: the Play Store or an APK installed directly.
 */
package app.update

enum class InstallSource {
    PLAY_STORE,
    SIDELOADED,
}
