/*
 * The Application. It brings up Firebase from the app's options (the google-services values in
 * res/values/strings_start.xml; in a device build the manifest merger's FirebaseInitProvider does
 * this), routes uncaught exceptions through UncaughtExceptionRouter, and serves Coil's image loader
 * with the caches ComponentFactory builds.
 * The app-wide Hilt component (AppComponentImpl), the start-up work and the worker factory join here
 * once the DI graph compiles (see /tmp/dev/build-start-RetailPosApp.graph.kt and the README).
 */
package com.oblelin.datafleepos

import android.app.Application
import app.activitytasks.ComponentFactory
import app.activitytasks.UncaughtExceptionRouter
import app.logging.Logger2
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.google.firebase.FirebaseApp

class RetailPosApp : Application(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionRouter(Logger2(), Thread.getDefaultUncaughtExceptionHandler()))
    }

    @Suppress("UNCHECKED_CAST")
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache(ComponentFactory(this, 0) as () -> MemoryCache?)
        .diskCache(ComponentFactory(this, 1) as () -> DiskCache?)
        .build()
}
