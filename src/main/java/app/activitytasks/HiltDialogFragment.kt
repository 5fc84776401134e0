/*
 * Hilt injection base for the @AndroidEntryPoint dialog fragments (HiltFragment's counterpart; the work is
 * HiltFragmentSupport's).
 */
package app.activitytasks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

open class HiltDialogFragment : DialogFragment(), GeneratedComponentManagerHolder {
    private val hilt = HiltFragmentSupport(this, HiltDialogFragment::class.java)

    final override fun componentManager(): FragmentComponentManager = hilt.componentManager()

    final override fun generatedComponent(): Any = hilt.componentManager().generatedComponent()

    /**
     * Returns the wrapped context while attached; when the fragment has no context it gives null,
     * unless Hilt's context fix was found disabled at attach.
     */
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

    /**
     * The inflater is cloned over a wrapper that holds this fragment, so the views it inflates can
     * reach the fragment component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        hilt.layoutInflater(super.onGetLayoutInflater(savedInstanceState))

    /**
     * View models requested through the default factory go to Hilt's fragment factory, which falls
     * back to the superclass factory for classes that Hilt does not manage.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = hilt.viewModelFactory(super.defaultViewModelProviderFactory)
}
