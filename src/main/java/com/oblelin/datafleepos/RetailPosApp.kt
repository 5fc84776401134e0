/*
 * The Application. It builds the app-wide Hilt component (AppComponentImpl) through hilt-android's
 * ApplicationComponentManager, brings up Firebase from the app's options (the google-services values in
 * res/values/strings_start.xml; in a device build the manifest merger's FirebaseInitProvider does
 * this), routes uncaught exceptions through UncaughtExceptionRouter, starts
 * its start-up work (the ads start, SignInCoroutine case 17) in the application scope, and serves
 * WorkManager's worker factory and Coil's image loader with the caches ComponentFactory builds.
 */
package com.oblelin.datafleepos

import android.app.Application
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import app.activitytasks.AppComponentImpl
import app.activitytasks.AppEntryPoint
import app.activitytasks.ComponentFactory
import app.activitytasks.UncaughtExceptionRouter
import app.logging.AppLogger
import app.logging.Logger2
import app.menu.SignInCoroutine
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.google.firebase.FirebaseApp
import com.oblelin.datafleepos.sync.ImagePrefetchWorker
import com.oblelin.datafleepos.sync.SyncQueueWorker
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@HiltAndroidApp
class RetailPosApp : Application(), GeneratedComponentManagerHolder, Configuration.Provider, ImageLoaderFactory {
    private val componentManager = ApplicationComponentManager { AppComponentImpl(ApplicationContextModule(this)) }
    private var injected = false
    lateinit var logger: AppLogger

    val component: AppComponentImpl
        get() = generatedComponent() as AppComponentImpl

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        // The component is created before super.onCreate, as Hilt's generated base does.
        if (!injected) {
            injected = true
            generatedComponent() as AppEntryPoint
        }
        super.onCreate()
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        logger = component.loggerProvider.get()
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionRouter(Logger2(), Thread.getDefaultUncaughtExceptionHandler()))
        @Suppress("UNCHECKED_CAST")
        component.applicationScopeProvider.get().launch(block = SignInCoroutine(17, null, this) as suspend CoroutineScope.() -> Unit)
    }

    @Suppress("UNCHECKED_CAST")
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(
                WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
                    mapOf(
                        SyncQueueWorker::class.java.name to component.syncQueueWorkerFactoryProvider,
                        ImagePrefetchWorker::class.java.name to component.imagePrefetchWorkerFactoryProvider,
                    ) as Map<String, Provider<WorkerAssistedFactory<out ListenableWorker>>>
                )
            )
            .build()

    @Suppress("UNCHECKED_CAST")
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache(ComponentFactory(this, 0) as () -> MemoryCache?)
        .diskCache(ComponentFactory(this, 1) as () -> DiskCache?)
        .build()
}
