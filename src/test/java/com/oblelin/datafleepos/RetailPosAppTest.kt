package com.oblelin.datafleepos

import app.activitytasks.UncaughtExceptionRouter
import coil.Coil
import com.google.firebase.FirebaseApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Application that the manifest names: what it sets up before any screen runs. */
@RunWith(RobolectricTestRunner::class)
class RetailPosAppTest {
    @Test
    fun startBringsUpFirebaseCrashRoutingAndTheImageCaches() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is RetailPosApp)
        // The Firebase stand-ins and the remote sources need a FirebaseApp: it comes from the app's options.
        assertEquals("retail-pos-local", FirebaseApp.getInstance().options.projectId)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is UncaughtExceptionRouter)
        // Coil's shared loader is the app's: a memory cache and a disk cache under files/image_cache.
        val loader = Coil.imageLoader(app)
        assertNotNull(loader.memoryCache)
        assertEquals(File(app.filesDir, "image_cache").absoluteFile, loader.diskCache!!.directory.toFile().absoluteFile)
    }
}
