/*
 * Checks the self-hosted update path piece by piece against one HostedUpdateManager built on the
 * Robolectric application. parseUpdateInfo turns manifest JSON into an update record,
 * verifyAndInstall refuses any file it cannot match to a hash, and checkForUpdate fails while no
 * manifest address is set.
 */
package app.update

import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The self-hosted update path: manifest rules, the APK hash check, and the manifest address. */
@RunWith(RobolectricTestRunner::class)
class HostedUpdateManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = HostedUpdateManager(context)

    @Test
    fun manifestTakesCurrentOrOlderKeysAndRequiresPackageAndHash() {
        // Both versionCode and latestVersionCode are present, and the 150 that comes back shows
        // the current key wins over the older one.
        val current = HostedUpdateManager.parseUpdateInfo(manager, JSONObject(
            """{"versionCode":150,"latestVersionCode":1,"versionName":"2.4.0","apkUrl":"https://h/a.apk",
               "packageName":"p","sha256":"AB"}"""))
        assertEquals(150L, current.versionCode)
        // Absent notes come back as an empty string and an absent size as null, not as a parse
        // error.
        assertEquals("", current.notes)
        assertNull(current.downloadSizeMb)

        // Only the older key names appear here, so each field falls back to them:
        // latestVersionName, downloadUrl and releaseNotes.
        val older = HostedUpdateManager.parseUpdateInfo(manager, JSONObject(
            """{"latestVersionCode":151,"latestVersionName":"2.4.1","downloadUrl":"https://h/b.apk",
               "releaseNotes":"Fixes","packageName":"p","sha256":"cd","downloadSizeMb":12.5}"""))
        assertEquals("2.4.1", older.versionName)
        assertEquals("https://h/b.apk", older.apkUrl)
        assertEquals("Fixes", older.notes)
        assertEquals(12.5, older.downloadSizeMb!!, 0.0)

        // One manifest has no version code under either key, the other a hash made only of spaces;
        // each must throw JSONException.
        for (broken in listOf(
            """{"versionName":"x","apkUrl":"u","packageName":"p","sha256":"s"}""",
            """{"versionCode":1,"versionName":"x","apkUrl":"u","packageName":"p","sha256":"  "}""",
        )) {
            try {
                HostedUpdateManager.parseUpdateInfo(manager, JSONObject(broken))
                fail("accepted $broken")
            } catch (expected: JSONException) {
            }
        }
    }

    @Test
    fun anApkWhoseHashDiffersIsNotInstalled() {
        val apk = File(context.cacheDir, "update.apk").apply { writeText("not the release") }
        // There are three refusals: file content whose hash is not 00ff, a path with no file
        // behind it, and an empty expected hash; each must throw IllegalArgumentException.
        for ((path, hash) in listOf(apk.path to "00ff", File(context.cacheDir, "missing.apk").path to "00ff", apk.path to "")) {
            try {
                manager.verifyAndInstall(path, hash)
                fail("installed $path with '$hash'")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun theUpdateCheckFailsWhileNoManifestAddressIsConfigured() = runBlocking {
        // checkForUpdate suspends and reports failure inside its Result rather than by throwing,
        // hence runBlocking here and the isFailure check.
        val result = manager.checkForUpdate(139L)
        assertTrue(result.isFailure)
        assertEquals("Hosted update manifest URL is not configured.", result.exceptionOrNull()?.message)
    }
}
