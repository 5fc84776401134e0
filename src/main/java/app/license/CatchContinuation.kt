/*
 * Extension handlers on FlowCollector turn a caught failure or an endpoint array into one
 * emitted value, so collection carries on.
 */
package app.license

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector
import network.Endpoint
import network.Endpoints

/**
 * Flow collector handlers: the first three emit an empty value in place of an IOException
 * and rethrow anything else; the last emits the first endpoint that is not NONE.
 */
internal object CatchContinuation {

    suspend fun FlowCollector<Preferences>.catchArm0(t: Throwable) {
        if (t is IOException) emit(emptyPreferences()) else throw t
    }

    suspend fun FlowCollector<Preferences>.catchArm1(t: Throwable) {
        if (t is IOException) emit(emptyPreferences()) else throw t
    }

    suspend fun FlowCollector<Preferences>.catchArm2(t: Throwable) {
        if (t is IOException) emit(emptyPreferences()) else throw t
    }

    suspend fun FlowCollector<Endpoint>.catchArm3(t: Array<Endpoint>) {
        // An empty array, or one holding only NONE, still emits NONE, so each call emits exactly
        // one value.
        val found = t.firstOrNull { it != Endpoints.NONE } ?: Endpoints.NONE
        emit(found)
    }
}
