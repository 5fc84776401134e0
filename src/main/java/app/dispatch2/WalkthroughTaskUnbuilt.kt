/*
 * OUT OF THE BUILD (README names it): the WalkthroughTask kinds that no file builds, moved verbatim
 * out of app/dispatch2/WalkthroughTask.kt (kinds 0-13, 15-20, 23, 24, 26, 27 and the old else
 * branch). Most are R8-merged library bodies (Firebase App Check/Database/Firestore token
 * providers, datatransport's JobInfoSchedulerService, WorkManager, Material date pickers) or tour
 * steps of screens that now run their own (customers, orders), and they name classes that stand
 * nowhere in this build.
 */
package app.dispatch2

import android.app.Activity
import android.app.job.JobParameters
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.dispatch.DispatchCallable
import app.changes.ChangeDispatch
import app.core.WorkGenerationalId
import app.customers.CustomersFragmentAction
import app.dao.ObserverAdapter
import app.dashboard.DashboardBackPressCallback
import app.dashboard.DashboardNavigationAction
import app.fonts.FontLoadCallback
import app.guard.ResourceGuard
import app.handler.SpotlightHandler
import app.identifiers.IdentifierUtils
import app.compat.EventPayload
import app.listeners.ExecutionListener
import app.compat.IdentifierRegistry
import app.compat.ListenerHost
import app.merchant.FetchMerchantContinuation
import app.orders.OrdersFragmentAction
import app.pos.ui.DeferredViewAction
import app.pos.ui.PosFragmentCallback
import app.pos.ui.ReceiptPreviewUiState
import app.receivers.ListenerBinding
import app.receivers.TablePreferences
import app.results.ResultDispatcher
import app.results.ResultEvent
import app.results.ResultHandler
import app.settings.ui.SetupCompleteCallback
import app.spotlight.SpotlightStep
import app.spotlight.SpotlightTourView
import app.stock.ClearPendingLambda
import app.work2.WorkConstraintsDispatcher
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.datepicker.b0_2
import com.google.android.material.datepicker.f0_2
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.database.core.TokenProvider
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.internal.InternalTokenResult
import androidx.activity.ComponentActivity
import java.text.DateFormat
import java.util.Date
import java.util.UUID

// Branches of WalkthroughTask.run(), inside `when (kind)`:
            0 -> {
                // Passes the payload to setErrorHandler; this kind does nothing else.
                val handler = target as SpotlightHandler
                handler.setErrorHandler(payload as NoOpErrorHandler)
            }
            1 -> {
                val fragment = target as CustomersFragment
                val btn = payload as View
                // The tour is shown only while the fragment is added and its view lifecycle is at
                // least RESUMED, so a run posted after the view was paused or destroyed does
                // nothing.
                if (fragment.isAdded && fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // A new overlay is built only when none exists or the previous one has been
                    // detached from its parent, so repeated runs while one is on screen cannot
                    // stack two overlays.
                    if (fragment.walkthroughOverlay == null || fragment.walkthroughOverlay?.parent == null) {
                        val context = fragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        // The overlay is stored on the fragment before it is attached, and that
                        // stored value is what the check above reads on the next run. Completion
                        // and skip each get a CustomersFragmentAction, told apart by codes 1 and
                        // 2.
                        fragment.walkthroughOverlay = overlay
                        overlay.onTourCompletedListener = CustomersFragmentAction(fragment, 1)
                        overlay.onTourSkippedListener = CustomersFragmentAction(fragment, 2)
                        // The activity's content frame is preferred, and the payload view is used
                        // only if that lookup is null and the payload is a ViewGroup. If neither
                        // applies, run returns with the overlay stored but never attached, so the
                        // next run builds a fresh one because its parent is null.
                        val rootView = fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (btn as? ViewGroup) ?: return
                        // -1 is MATCH_PARENT for width and height, so the overlay covers the whole
                        // frame it is added to.
                        rootView.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                        // A single step, number 9 of the tour, points at the add-customer button.
                        // Its deferredAction uses code 0, separate from the completion and skip
                        // codes.
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.button_add_customer,
                                stepNumber = 9,
                                title = fragment.getString(R.string.spotlight_customers_step9_title),
                                description = fragment.getString(R.string.spotlight_customers_step9_desc),
                                actionText = fragment.getString(R.string.spotlight_customers_step9_btn),
                                padding = 14f,
                                deferredAction = CustomersFragmentAction(fragment, 0)
                            )
                        )
                        // startTour runs last, after the overlay is in the view hierarchy and
                        // every title has been resolved from string resources.
                        overlay.startTour(steps)
                    }
                }
            }
            2 -> {
                val watcher = target as b0_2
                val invalidText = payload as String
                // The watcher supplies both the TextInputLayout that shows the error and the
                // DateFormat used to build the example date.
                val textInputLayout: TextInputLayout = watcher.a
                val dateFormat: DateFormat = watcher.c
                val context = textInputLayout.getContext()
                val invalidFormat = context.getString(R.string.mtrl_picker_invalid_format)
                // Spaces become non-breaking spaces so the quoted text and the example stay on one
                // line each. For example, an entry of "31 02" is shown with its space held
                // together.
                val useFormat = String.format(context.getString(R.string.mtrl_picker_invalid_format_use), invalidText.replace(' ', '\u00a0'))
                val example = String.format(context.getString(R.string.mtrl_picker_invalid_format_example), dateFormat.format(Date(f0_2.d().getTimeInMillis())).replace(' ', '\u00a0'))
                // The three messages are joined with newline characters into a single error string
                // on the layout.
                textInputLayout.setError(invalidFormat + "\n" + useFormat + "\n" + example)
                watcher.u.getError()
                watcher.t.a()
            }
            3 -> {
                // Forwards the app check instance and the token, in that order, to its static
                // helper; this branch adds no logic of its own.
                DefaultFirebaseAppCheck.a(target as DefaultFirebaseAppCheck, payload as AppCheckToken)
            }
            4 -> {
                // Follows the same pattern as kind 3, but hands over a completion source instead
                // of a token.
                DefaultFirebaseAppCheck.g(target as DefaultFirebaseAppCheck, payload as TaskCompletionSource<*>)
            }
            5 -> {
                // Passes the metadata object and the payload list to the static helper; the list's
                // element type is not checked here.
                UserMetadata.b(target as UserMetadata, payload as List<*>)
            }
            6 -> {
                // Kinds 6 and 7 both take a token change listener as target. They differ in the
                // payload type, an app check result in one and an internal token result in the
                // other, and in the provider class whose helper receives them.
                AndroidAppCheckTokenProvider.f(target as TokenProvider.TokenChangeListener, payload as AppCheckTokenResult)
            }
            7 -> {
                AndroidAuthTokenProvider.c(target as TokenProvider.TokenChangeListener, payload as InternalTokenResult)
            }
            8 -> {
                // Kinds 8 and 9 differ only in the target type and the helper used. Both hand the
                // payload runnable to ActivityScope, and this code does not run it.
                val fragmentActivity = target as FragmentActivity
                val runnable = payload as Runnable
                ActivityScope.a(fragmentActivity, runnable)
            }
            9 -> {
                val activity = target as Activity
                val runnable = payload as Runnable
                ActivityScope.b(activity, runnable)
            }
            10 -> {
                // Kinds 10 to 12 all target a FirestoreClient. Kind 12 passes the payload list
                // first and the client second, the reverse of the other two.
                FirestoreClient.s(target as FirestoreClient, payload as TaskCompletionSource<*>)
            }
            11 -> {
                FirestoreClient.u(target as FirestoreClient, payload as User)
            }
            12 -> {
                val client = target as FirestoreClient
                FirestoreClient.q(payload as List<*>, client)
            }
            13 -> {
                val activity = target as ComponentActivity
                val dispatcher = payload as OnBackPressedDispatcher
                // Adds a new ObserverAdapter of kind 1, holding the dispatcher and the activity,
                // to the activity's lifecycle. Nothing checks for an earlier one, so every run
                // adds another observer.
                activity.lifecycle.addObserver(ObserverAdapter(1, dispatcher, activity))
            }
            15 -> {
                val dispatcher = target as ResultDispatcher
                // The dispatcher is cast to ResultHandler before delivery, so a ResultDispatcher
                // that does not also implement ResultHandler throws here. Unit is passed as the
                // second argument.
                val event = payload as ResultEvent
                (dispatcher as ResultHandler).deliver(event, Unit)
            }
            16 -> {
                val guard = target as ResourceGuard
                val task = payload as Runnable
                // The finally block releases the guard whether the task returns or throws. An
                // exception from the task still leaves run after the release.
                try {
                    task.run()
                } finally {
                    guard.release()
                }
            }
            17 -> {
                val callback = target as FontLoadCallback
                val typeface = payload as Typeface
                // Hands the loaded typeface straight to the callback, on whatever thread runs this
                // task.
                callback.onTypefaceLoaded(typeface)
            }
            18 -> {
                val host = target as ListenerHost
                val workGenerationalId = payload as WorkGenerationalId
                // Listeners are walked by index while host.lock is held, so code that changes the
                // list under the same lock cannot run during the loop. Each listener gets the id
                // with false as its second argument. A listener that blocks holds up everything
                // else waiting on that lock.
                synchronized(host.lock) {
                    val listeners = host.listeners
                    for (i in 0 until listeners.size) {
                        (listeners[i] as ExecutionListener).onExecuted(workGenerationalId, false)
                    }
                }
            }
            19 -> {
                val ordersFragment = target as OrdersFragment
                val rootCandidate = payload as View
                // Uses the same guard and reuse as kind 1, with one step, number 8, pointing at
                // the orders status strip.
                if (ordersFragment.isAdded && ordersFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (ordersFragment.overlayView == null || ordersFragment.overlayView?.parent == null) {
                        val context = ordersFragment.requireContext()
                        val overlay = SpotlightTourView(context)
                        ordersFragment.overlayView = overlay
                        // OrdersFragmentAction codes 2 and 3 handle completion and skip, and code
                        // 1 is the step action.
                        overlay.onTourCompletedListener = OrdersFragmentAction(ordersFragment, 2)
                        overlay.onTourSkippedListener = OrdersFragmentAction(ordersFragment, 3)
                        val rootView = ordersFragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            ?: (rootCandidate as? ViewGroup) ?: return
                        rootView.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                        val steps = listOf(
                            SpotlightStep(
                                targetViewId = R.id.orders_status_strip,
                                stepNumber = 8,
                                title = ordersFragment.getString(R.string.spotlight_orders_step8_title),
                                description = ordersFragment.getString(R.string.spotlight_orders_step8_desc),
                                actionText = ordersFragment.getString(R.string.spotlight_orders_step8_btn),
                                padding = 14f,
                                deferredAction = OrdersFragmentAction(ordersFragment, 1)
                            )
                        )
                        overlay.startTour(steps)
                    }
                }
            }
            20 -> {
                val binding = target as ListenerBinding
                // The binding's message is cast to TablePreferences and the event is recorded with
                // 3 as the second argument. A message of any other type throws.
                val event = payload as EventPayload
                (binding.message as TablePreferences).record(event, 3)
            }
            23 -> {
                val receiptFragment = target as ReceiptPreviewFragment
                val receiptPreviewUiState = payload as ReceiptPreviewUiState
                // All three arguments come from the one state object in the payload, so the
                // detail, settings and watermark flag always come from the same snapshot.
                receiptFragment.shareReceipt(
                    receiptPreviewUiState.detail,
                    receiptPreviewUiState.settings,
                    receiptPreviewUiState.showWatermark,
                )
            }
            24 -> {
                val task = target as Runnable
                val continuation = payload as FetchMerchantContinuation
                try {
                    // Works like kind 16 with the roles swapped: target is the task and payload is
                    // the continuation. The continuation is released in finally even if the task
                    // throws.
                    task.run()
                } finally {
                    continuation.release()
                }
            }
            26 -> {
                @Suppress("UNCHECKED_CAST")
                val dispatchers = target as List<WorkConstraintsDispatcher>
                val change = payload as ChangeDispatch
                // Every dispatcher receives the same change value, in list order; an empty list
                // does nothing.
                for (next in dispatchers) {
                    next.popWorkSpecsByState(change.value)
                }
            }
            27 -> {
                val jobInfoSchedulerService = target as JobInfoSchedulerService
                // Passing false tells JobScheduler the job is done and should not be rescheduled.
                jobInfoSchedulerService.jobFinished(payload as JobParameters, false)
            }
            else -> {
                // Every kind not matched above lands here, including negative values and anything
                // above 28. It registers the UUID's string form with the registry.
                val registry = target as IdentifierRegistry
                val id = payload as UUID
                IdentifierUtils.register(id.toString(), registry)
            }
