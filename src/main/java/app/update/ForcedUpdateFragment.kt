/*
 * Shows a full-screen dialog that cannot be dismissed and blocks the app until the user updates.
 * It also lets the user contact support and see a live count of unsent sync work. The dependency
 * wiring by hand follows Hilt's generated pattern. The component manager is created lazily. The
 * context wrapper is built on attach, and the three dependencies are injected once before any view
 * code runs. After the view exists, a coroutine tied to the view lifecycle reads the saved
 * license, then streams the queue summary for that shop into a status text.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.activitytasks.AppComponentImpl
import app.activitytasks.FragmentComponentImpl
import app.repository.AuthRepository
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.UnsafeCasts
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.regex.Pattern

@AndroidEntryPoint
class ForcedUpdateFragment : DialogFragment(), GeneratedComponentManagerHolder {
    /**
     * Volatile so the double-checked locking in componentManager() publishes a fully built manager
     * to other threads.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private var contextWrapper: ContextWrapper? = null
    private var injected = false
    private var contextFixDisabled = false
    private val lock = Any()

    /**
     * The three lateinit fields are set only in injectIfNecessary during onAttach, and reading
     * them earlier throws.
     */
    lateinit var syncQueueDao: SyncQueueDao
    lateinit var authRepository: AuthRepository
    lateinit var inAppUpdateManager: InAppUpdater

    override fun getContext(): Context? {
        // If there is no host context yet and the fix is active, returns null rather than a
        // wrapper around nothing. Otherwise it always returns the Hilt-wrapped context.
        return if (super.getContext() == null && !contextFixDisabled) {
            null
        } else {
            ensureContextWrapper()
            contextWrapper
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // Routes ViewModel creation through Hilt's factory, which falls back to the default
        // factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun componentManager(): FragmentComponentManager {
        // Checks once without the lock for speed and again inside it, so concurrent callers create
        // only one manager.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    private fun ensureContextWrapper() {
        // Built only once, so a later attach reuses the first wrapper and the flag read alongside
        // it.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    protected fun injectIfNecessary() {
        // The flag is set before injecting so that both onAttach overloads, which may each run,
        // inject only once.
        if (!injected) {
            injected = true
            val injector = generatedComponent()
            val fragment = UnsafeCasts.unsafeCast<ForcedUpdateFragment>(this)
            val appComponentImpl = (injector as FragmentComponentImpl).singletonCImpl
            fragment.syncQueueDao = AppComponentImpl.syncQueueDao(appComponentImpl)
            fragment.authRepository = appComponentImpl.authRepositoryProvider.get() as AuthRepository
            fragment.inAppUpdateManager = appComponentImpl.inAppUpdaterProvider.get() as InAppUpdater
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContextWrapper()
        injectIfNecessary()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = this.contextWrapper
        // Fails if the fragment is attached again to a different activity than the one its wrapper
        // was built for.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureContextWrapper()
        injectIfNecessary()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Clones the inflater onto a wrapped context so the inflated views resolve the same Hilt
        // component as the fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the outside-touch and key handling below, this leaves the user no way to
        // close the block except by updating.
        setCancelable(false)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_forced_update_block, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, while every other key is passed on.
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        // Registered with the view lifecycle, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, NoOpBehavior(true))

        val message = arguments?.getString("emergency_message")
        val textBlockMessage = view.findViewById<TextView>(R.id.text_block_message)
        // A null or blank argument keeps the layout's default message.
        if (!message.isNullOrBlank()) {
            textBlockMessage.text = message
        }
        val textSyncStatus = view.findViewById<TextView>(R.id.text_sync_status)
        val buttonUpdateNow = view.findViewById<MaterialButton>(R.id.button_update_now)
        val textContactSupport = view.findViewById<TextView>(R.id.text_contact_support)

        buttonUpdateNow.setOnClickListener {
            inAppUpdateManager.startUpdate(requireActivity())
        }

        textContactSupport.setOnClickListener {
            // Any failure, such as no app able to open the link, is swallowed so the blocking
            // screen stays up.
            runCatching {
                val rawNumber = getString(R.string.whatsapp_support_number_default)
                // Strips every non-digit, so "+12 34-56" becomes "123456" for the link path.
                val cleanNumber = Pattern.compile("[^0-9]").matcher(rawNumber).replaceAll("")
                val url = "https://wa.me/$cleanNumber?text=Need%20assistance%20with%20Acme%20POS%20update"
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                startActivity(intent)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Restarts the block each time the view reaches STARTED and cancels it when the view
            // stops, so no updates are collected off-screen.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Takes only the current license value. A shop change while collecting is not
                // followed until the next restart.
                val license = authRepository.licensePreferences.first()
                val shopId = license?.shopId.orEmpty()
                // Without a shop id, nothing is observed and the status text keeps its layout
                // default.
                if (shopId.isNotBlank()) {
                    // collectLatest drops a pending text update if a newer summary arrives. The
                    // first line sums all three counts, so pending 3, failed 1 and manual 2 shows
                    // "Pending uploads: 6".
                    syncQueueDao.observeQueueSummary(shopId, SyncQueueEntity.FINAL_STATUSES).collectLatest { (pending, failed, manualReview) ->
                        textSyncStatus.text = "Pending uploads: ${pending + failed + manualReview}\n" +
                                "Retry needed: $failed\n" +
                                "Manual help: $manualReview"
                    }
                }
            }
        }
    }
}
