/*
 * Creates the singleton component's scoped providers: each id is served by a SwitchingProvider
 * over the component, and the result is cached on first get (DoubleCheck), as Hilt does for
 * singleton bindings.
 */
package app.di

import app.activitytasks.AppComponentImpl
import app.activitytasks.SwitchingProvider
import dagger.internal.DoubleCheck
import dagger.internal.Provider

object HashCombiner {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> s(component: AppComponentImpl, id: Int): Provider<T> =
        DoubleCheck.provider(SwitchingProvider<Any>(component, id)) as Provider<T>
}
