/*
 * Provides one lazily built AppDataStore as a read-only property delegate on Context. The first
 * read builds it under a lock from the application context: migrations come from
 * produceMigrations, file storage wraps StoreSerializer and a file provider, and
 * FallbackCorruptionHandler is used when no handler was given. The result is cached in a volatile
 * field, so later reads skip the lock.
 */
package app.datastore

import android.content.Context
import app.auth.FragmentProvider
import app.auth.ProviderLambda
import app.auth.SuspendActions
import app.checkout.AppDataStore
import app.checkout.StoreSerializer
import app.datastore.core.CorruptionHandler
import app.datastore.core.DataStoreImpl
import app.datastore.core.FileStorage
import app.datastore.core.StorageCoordinatorFactory
import app.datastore.handlers.FileCorruptionHandler
import app.support.FallbackCorruptionHandler
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class DataStoreDelegate(
    val fileName: String,
    private val corruptionHandler: FileCorruptionHandler?,
    private val produceMigrations: (Context) -> List<Any?>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, AppDataStore> {
    @Volatile private var cachedDataStore: AppDataStore? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): AppDataStore {
        // Double-checked locking: the volatile read returns an already-built store without
        // synchronizing, and the second null check inside the lock stops two threads from each
        // building a store.
        val cached = cachedDataStore
        if (cached != null) {
            return cached
        }
        synchronized(lock) {
            if (cachedDataStore == null) {
                // The application context is used rather than thisRef, so the cached store does
                // not keep an Activity or other short-lived context alive.
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                // Resolves the backing file from this delegate's file name
                val fileProducer = ProviderLambda(6, applicationContext, this)
                val storage = FileStorage(StoreSerializer, StorageCoordinatorFactory, FragmentProvider(fileProducer, 14))
                val handler: CorruptionHandler = corruptionHandler ?: FallbackCorruptionHandler(26)
                val dataStore = DataStoreImpl(
                    storage,
                    listOf(SuspendActions(3, null, migrations)),
                    handler,
                    scope
                )
                cachedDataStore = AppDataStore(AppDataStore(dataStore))
            }
            return cachedDataStore!!
        }
    }

}
