/*
 * Hilt injection base for the @AndroidEntryPoint fragments that have no base of their own, in the
 * form of app/auth/HiltFragmentBase: attaching wraps the context through Hilt's
 * FragmentComponentManager, the default view model factory is Hilt's fragment factory (so
 * @HiltViewModel view models get their constructor arguments from ViewModelCImpl), and the
 * fragment's @Inject fields are filled once from the singleton component: each field gets the
 * AppComponentImpl provider whose type matches the field's type.
 */
package app.activitytasks

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.lang.reflect.ParameterizedType
import javax.inject.Inject
import javax.inject.Provider

open class HiltFragment(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId), GeneratedComponentManagerHolder {
    private var contextWrapper: ContextWrapper? = null
    private var fragmentGetContextFixDisabled = false
    @Volatile private var componentManager: FragmentComponentManager? = null
    private val lock = Any()
    private var injected = false

    final override fun componentManager(): FragmentComponentManager =
        componentManager ?: synchronized(lock) {
            componentManager ?: FragmentComponentManager(this).also { componentManager = it }
        }

    final override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun getContext(): Context? {
        if (super.getContext() == null && !fragmentGetContextFixDisabled) return null
        initContext()
        return contextWrapper
    }

    private fun initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        initContext()
        inject()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /** Fills the @Inject fields of this fragment's classes once. */
    private fun inject() {
        if (injected) return
        injected = true
        val component = (generatedComponent() as FragmentComponentImpl).singletonCImpl
        var type: Class<*>? = javaClass
        while (type != null && type != HiltFragment::class.java) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(Inject::class.java)) continue
                val provider = providerFor(component, field.type)
                    ?: throw IllegalStateException("No binding for ${field.type.name} in ${type.name}.${field.name}")
                field.isAccessible = true
                field.set(this, provider.get())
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
