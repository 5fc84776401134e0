/*
 * Hilt injection base for the @AndroidEntryPoint fragments that have no base of their own, in the
 * form of app/auth/HiltFragmentBase (the work is HiltFragmentSupport's, shared with
 * HiltDialogFragment and HiltBottomSheetFragment): attaching wraps the context through Hilt's
 * FragmentComponentManager, the default view model factory is Hilt's fragment factory, and the
 * fragment's @Inject fields are filled once from the singleton component.
 */
package app.activitytasks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

open class HiltFragment(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId), GeneratedComponentManagerHolder {
    private val hilt = HiltFragmentSupport(this, HiltFragment::class.java)

    final override fun componentManager(): FragmentComponentManager = hilt.componentManager()

    final override fun generatedComponent(): Any = hilt.componentManager().generatedComponent()

    override fun getContext(): Context? = hilt.context(super.getContext())

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hilt.attach(super.getContext())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hilt.attach(super.getContext())
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        hilt.layoutInflater(super.onGetLayoutInflater(savedInstanceState))

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = hilt.viewModelFactory(super.defaultViewModelProviderFactory)
}
