/*
 * Hilt injection base for the @AndroidEntryPoint bottom sheets (app.ui.BaseBottomSheetFragment can extend it) (HiltFragment's counterpart; the work is
 * HiltFragmentSupport's).
 */
package app.activitytasks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

open class HiltBottomSheetFragment : BottomSheetDialogFragment(), GeneratedComponentManagerHolder {
    private val hilt = HiltFragmentSupport(this, HiltBottomSheetFragment::class.java)

    final override fun componentManager(): FragmentComponentManager = hilt.componentManager()

    final override fun generatedComponent(): Any = hilt.componentManager().generatedComponent()

    /**
     * Before attach this returns null unless Hilt's context fix is disabled; afterwards it returns
     * the Hilt-wrapped context, the same one each time.
     */
    override fun getContext(): Context? = hilt.context(super.getContext())

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hilt.attach(super.getContext())
    }

    /**
     * Fragment's onAttach(Context) also calls the deprecated onAttach(Activity) when the host is
     * an activity, so attach runs twice; HiltFragmentSupport wraps the context and injects only on
     * the first call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hilt.attach(super.getContext())
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        hilt.layoutInflater(super.onGetLayoutInflater(savedInstanceState))

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = hilt.viewModelFactory(super.defaultViewModelProviderFactory)
}
