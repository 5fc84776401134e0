/*
 * Extension handlers on the collector type i_2 turn a caught failure or an endpoint array into one
 * emitted value, so collection carries on.
 */
package app.license

import a.a_2
import app.flow.i_2
import f1.b_2
import java.io.IOException
import network.Endpoint
import network.Endpoints

/**
 * Flow collector handlers: the first three emit an empty value in place of an IOException
 * and rethrow anything else; the last emits the first endpoint that is not NONE.
 */
internal object CatchContinuation {

    suspend fun i_2<b_2>.catchArm0(t: Throwable) {
        if (t is IOException) emit(a_2.t()) else throw t
    }

    suspend fun i_2<b_2>.catchArm1(t: Throwable) {
        if (t is IOException) emit(a_2.t()) else throw t
    }

    suspend fun i_2<b_2>.catchArm2(t: Throwable) {
        if (t is IOException) emit(a_2.t()) else throw t
    }

    suspend fun i_2<Endpoint>.catchArm3(t: Array<Endpoint>) {
        // An empty array, or one holding only NONE, still emits NONE, so each call emits exactly
        // one value.
        val found = t.firstOrNull { it != Endpoints.NONE } ?: Endpoints.NONE
        emit(found)
    }
}
