/*
 * Shows a bottom sheet that lists categories from the repository, with an add button, per-item
 * actions and drag reordering. Hilt setup is done by hand. The component manager is created lazily
 * under a lock, getContext returns a Hilt context wrapper, and injection runs once on attach, so
 * categoryRepository is set before the view is built. In onViewCreated the list, adapter and
 * ItemTouchHelper are wired up, and categories are collected into the adapter whenever the view is
 * at least STARTED.
 */
package app.pos.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activitytasks.FragmentComponentImpl
import app.repository.CategoryRepository
import app.ui.BaseBottomSheetFragment
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.UnsafeCasts
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CategoryFragment : BaseBottomSheetFragment(), GeneratedComponentManagerHolder {

    /**
     * Stays null until onViewCreated, so the collector uses a null-safe call.
     */
    var categoryAdapter: CategoryAdapter? = null
    /**
     * Volatile so that the double-checked locking in componentManager() never exposes a partly
     * built manager to another thread.
     */
    @Volatile
    var componentManager: FragmentComponentManager? = null
    /**
     * Assigned in inject() during onAttach, which runs before onCreateView and onViewCreated read
     * it.
     */
    lateinit var categoryRepository: CategoryRepository
    var contextFixDisabled = false
    var contextWrapper: ContextWrapper? = null
    val fragmentLock = Object()
    /**
     * Guards inject(): the framework's onAttach(Context) calls onAttach(Activity) when there is a
     * host activity, so both overloads run and the second call must do nothing.
     */
    var injected = false
    var itemTouchHelper: ItemTouchHelper? = null
    lateinit var recyclerView: RecyclerView

    override fun generatedComponent() = componentManager().generatedComponent()

    /**
     * Returns null when the base context is null and the fix is not disabled; otherwise it returns
     * the Hilt wrapper, creating it first if needed.
     */
    override fun getContext(): Context? = if (super.getContext() == null && !contextFixDisabled) null else {
        ensureContextWrapper()
        contextWrapper
    }

    /**
     * Wraps the default factory so Hilt can build view models for this fragment.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContextWrapper()
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_category_management, container, false)
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflation uses a clone of the inflater bound to a Hilt wrapper of this fragment, so
        // views inflated here see that context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, and then the sheet behaviour
        // is left unchanged.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            // Opening fully expanded and skipping the collapsed state means a drag down hides the
            // sheet instead of stopping at a peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        val recyclerView0 = view.findViewById<RecyclerView>(R.id.recycler_categories)
        recyclerView = recyclerView0
        recyclerView0.setLayoutManager(LinearLayoutManager(requireContext()))
        // The adapter receives three CategoryItemListener instances with codes 0, 1 and 2, plus a
        // FragmentCallback with code 2.
        categoryAdapter = CategoryAdapter(this, CategoryActionHandler(this, 0), CategoryActionHandler(this, 1), CategoryActionHandler(this, 2)) { category, active -> setCategoryActive(category, active) }
        recyclerView0.setAdapter(categoryAdapter)
        // CategoryReorderCallback decides the drag and swipe behaviour for the list.
        val touchHelper = ItemTouchHelper(CategoryReorderCallback(this))
        itemTouchHelper = touchHelper
        touchHelper.attachToRecyclerView(recyclerView0)
        view.findViewById<View>(R.id.btn_add_category).setOnClickListener {
            showEditSheet(null)
        }
        // repeatOnLifecycle cancels the collection on STOP and restarts it on START, and the
        // view's lifecycleScope ends it when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                categoryRepository.observeCategories(null).collect { categories ->
                    categoryAdapter?.submitList(categories)
                }
            }
        }
    }

    override fun componentManager(): FragmentComponentManager {
        // The lock is taken only while the manager is null, and the second null check stops two
        // threads from each creating one.
        if (componentManager == null) {
            synchronized(fragmentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    /**
     * Only the first call creates the wrapper and reads the flag, both from the base context
     * present at that moment.
     */
    fun ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    fun inject() {
        if (!injected) {
            injected = true
            // The cast fails if the generated component is not a CategoryFragmentInjector.
            val injector = generatedComponent()
            UnsafeCasts.unsafeCast<CategoryFragment>(this).categoryRepository =
                (injector as FragmentComponentImpl).singletonCImpl.categoryRepositoryProvider.get() as CategoryRepository
        }
    }

    /** Set while a drag's new order is being saved (CategoryReorderCallback). */
    @Volatile
    var skipAuthChange = false

    /** The row switch and the row menu: saves the category with the new active flag. */
    fun setCategoryActive(category: CategoryEntity, active: Boolean) {
        lifecycleScope.launch {
            categoryRepository.updateCategory(category.id, category.name, category.localImagePath, category.colorHex, category.iconName, active)
        }
    }

    /**
     * A null entity opens the sheet for a new category, and "category_id" is then stored as null.
     */
    fun showEditSheet(entity: CategoryEntity?) {
        val edit = CategoryEditSheet()
        edit.category = entity
        val args = Bundle()
        args.putString("category_id", entity?.id)
        edit.arguments = args
        // Shown through parentFragmentManager, so the edit sheet is a sibling of this sheet, not
        // its child.
        edit.show(parentFragmentManager, "CategoryEditBottomSheet")
    }

    /**
     * This runs inside super.onAttach(Context), so the wrapper and the injection are first created
     * here.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        // Passes on the first attach, while no wrapper exists, and on a reattach to the same
        // activity; any other activity fails the check.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureContextWrapper()
        inject()
    }
}
