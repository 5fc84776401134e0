/*
 * The Hilt entry work that the Hilt Gradle plugin would generate into each @AndroidEntryPoint
 * fragment's base, shared by HiltFragment, HiltDialogFragment and HiltBottomSheetFragment (the form
 * of app/auth/HiltFragmentBase): the context is wrapped through Hilt's FragmentComponentManager, the
 * default view model factory is Hilt's fragment factory (so @HiltViewModel view models get their
 * constructor arguments from ViewModelCImpl), and the fragment's @Inject fields are filled once from
 * the singleton component: each field gets the AppComponentImpl provider whose type matches it.
 */
package app.activitytasks

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import java.lang.reflect.ParameterizedType
import javax.inject.Inject
import javax.inject.Provider

/** Hilt's part of one fragment; [base] is the Hilt base class, where the walk for @Inject fields stops. */
class HiltFragmentSupport(private val fragment: Fragment, private val base: Class<*>) {
    private var contextWrapper: ContextWrapper? = null
    private var fragmentGetContextFixDisabled = false
    @Volatile private var componentManager: FragmentComponentManager? = null
    private val lock = Any()
    private var injected = false

    fun componentManager(): FragmentComponentManager =
        componentManager ?: synchronized(lock) {
            componentManager ?: FragmentComponentManager(fragment).also { componentManager = it }
        }

    /** The fragment's context: null before attach (unless Hilt's context fix is disabled), else the wrapped one. */
    fun context(superContext: Context?): Context? {
        if (superContext == null && !fragmentGetContextFixDisabled) return null
        initContext(superContext)
        return contextWrapper
    }

    /** Called from onAttach: wraps the context and fills the @Inject fields once. */
    fun attach(superContext: Context?) {
        initContext(superContext)
        inject()
    }

    fun layoutInflater(inflater: LayoutInflater): LayoutInflater =
        inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, fragment))

    fun viewModelFactory(default: ViewModelProvider.Factory): ViewModelProvider.Factory =
        DefaultViewModelFactories.getFragmentFactory(fragment, default)

    private fun initContext(superContext: Context?) {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(superContext, fragment)
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(superContext)
        }
    }

    private fun inject() {
        if (injected) return
        injected = true
        val component = (componentManager().generatedComponent() as FragmentComponentImpl).singletonCImpl
        var type: Class<*>? = fragment.javaClass
        while (type != null && type != base) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(Inject::class.java)) continue
                val provider = providerFor(component, field.type)
                    ?: throw IllegalStateException("No binding for ${field.type.name} in ${type.name}.${field.name}")
                field.isAccessible = true
                field.set(fragment, provider.get())
            }
            type = type.superclass
        }
    }

    companion object {
        /** The singleton component's provider field for each injected type; each component has its own providers. */
        private val providerFields = HashMap<Class<*>, java.lang.reflect.Field?>()

        /** The singleton component's provider of [type], found by the type argument of its field. */
        fun providerFor(component: AppComponentImpl, type: Class<*>): Provider<*>? {
            val field = synchronized(providerFields) {
                providerFields.getOrPut(type) {
                    AppComponentImpl::class.java.declaredFields.firstOrNull { field ->
                        val generic = field.genericType as? ParameterizedType
                        Provider::class.java.isAssignableFrom(field.type) && generic != null &&
                            generic.actualTypeArguments[0] == type
                    }?.also { it.isAccessible = true }
                }
            } ?: return null
            return field.get(component) as Provider<*>
        }
    }
}
