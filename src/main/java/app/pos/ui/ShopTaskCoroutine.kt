/*
 * Runs one of several UI coroutine bodies, chosen by an integer kind, as a single SuspendLambda
 * that tracks its own resume point. A caller builds an instance with a secondary constructor. The
 * coroutine machinery then calls create to copy it with a fresh completion, and invokeSuspend to
 * run the copy. invokeSuspend uses state to tell a first entry (0) from a resumption after a
 * suspending call (1), and it parks the values it needs in receiver and payload before starting
 * that call. Kind 0 fills the POS category adapter, kind 3 may show an update dialog, and kind 5
 * collects a product edit form's state flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.pos.ui

import android.content.DialogInterface
import app.activitytasks.ActivityCancelListener
import app.activitytasks.MainDialogClickListener
import app.menu.SignInCoroutine
import app.update.UpdateAvailable
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.android.material.textfield.TextInputLayout
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import common.FlowCollectTask
import kotlinx.coroutines.flow.collect
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * receiver and payload serve both as inputs and as slots that carry locals across a suspension, so
 * a kind that suspends may overwrite them. state is 0 before the first run and 1 once a suspending
 * call has been started.
 */
class ShopTaskCoroutine private constructor(
    val kind: Int,
    var state: Int,
    var receiver: Any?,
    var payload: Any?,
    val extra: Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Starts with no receiver and no payload; kinds 0 and 23 then receive payload from the value
     * passed to create.
     */
    constructor(kind: Int, completion: Continuation<Any?>?, extra: Any?) :
        this(kind, 0, null, null, extra, completion)

    /**
     * Carries a payload but no receiver, the shape create uses for kinds 1, 3 and 11.
     */
    constructor(kind: Int, completion: Continuation<Any?>?, payload: Any?, extra: Any?) :
        this(kind, 0, null, payload, extra, completion)

    /**
     * Carries a receiver but no payload; create builds kinds 4, 7, 8, 9, 13, 17, 20, 25 and the
     * fallback kind through it.
     */
    constructor(receiver: Any?, extra: Any?, completion: Continuation<Any?>?, kind: Int, marker: Boolean) :
        this(kind, 0, receiver, null, extra, completion)

    /**
     * Carries both receiver and payload, which create copies unchanged for kinds such as 2, 5 and
     * 10.
     */
    constructor(receiver: Any?, payload: Any?, extra: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, 0, receiver, payload, extra, completion)


    /**
     * Makes a fresh instance for each run so that state starts at 0, passing on receiver, payload
     * and extra as the kind needs. Kinds that take a per-call argument store value into payload;
     * kind 0, for example, gets its Pair of categories and products this way. Kinds 12 and 22 fall
     * to the else branch, which builds a kind 29 instance.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> ShopTaskCoroutine(0, continuation, extra).also { it.payload = value }
            1 -> ShopTaskCoroutine(1, continuation, payload, extra)
            2 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 2)
            3 -> ShopTaskCoroutine(3, continuation, payload, extra)
            4 -> ShopTaskCoroutine(receiver, extra, continuation, 4, false).also { it.payload = value }
            5 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 5)
            6 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 6)
            7 -> ShopTaskCoroutine(receiver, extra, continuation, 7, false).also { it.payload = value }
            8 -> ShopTaskCoroutine(receiver, extra, continuation, 8, false).also { it.payload = value }
            9 -> ShopTaskCoroutine(receiver, extra, continuation, 9, false)
            10 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 10)
            11 -> ShopTaskCoroutine(11, continuation, payload, extra)
            13 -> ShopTaskCoroutine(receiver, extra, continuation, 13, false).also { it.payload = value }
            14 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 14)
            15 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 15)
            16 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 16)
            17 -> ShopTaskCoroutine(receiver, extra, continuation, 17, false).also { it.payload = value }
            18 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 18)
            19 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 19)
            20 -> ShopTaskCoroutine(receiver, extra, continuation, 20, false).also { it.payload = value }
            21 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 21)
            23 -> ShopTaskCoroutine(23, continuation, extra).also { it.payload = value }
            24 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 24)
            25 -> ShopTaskCoroutine(receiver, extra, continuation, 25, false).also { it.payload = value }
            26 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 26)
            27 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 27)
            28 -> ShopTaskCoroutine(receiver, payload, extra, continuation, 28)
            else -> ShopTaskCoroutine(receiver, extra, continuation, 29, false).also { it.payload = value }
        }
    }

    /**
     * Runs the body at once on a new instance with a successful Unit result, so a first run always
     * takes the state 0 path and returns either the final value or COROUTINE_SUSPENDED.
     */
    override fun invoke(value: Any?, continuation: Any?): Any? =
        (create(value, continuation as Continuation<*>) as ShopTaskCoroutine).invokeSuspend(Result.success(Unit))

    /**
     * State 0 reads the inputs and starts the one suspending call; state 1 takes that call's
     * outcome from result, where getOrThrow rethrows a failure; any other state throws. Only kinds
     * 0, 3 and 5 have bodies, and every other kind throws IllegalStateException.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // Rebuilds the POS category chips, keeping the saved selection when it still exists.
                var selectedId = "__FILTER_ALL__"
                val fragment = extra as PosFragment
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val categories: List<CategoryEntity>
                val loaded: Any?
                val items: MutableList<Any?>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    items = receiver as ArrayList<Any?>
                    categories = payload as List<CategoryEntity>
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // On first entry, payload is a Pair whose first item is the category list and
                    // whose second is the product list; both go to the IO task.
                    val pair = payload as Pair<*, *>
                    categories = pair.first as List<CategoryEntity>
                    val products = pair.second as List<*>
                    // A saved name that matches no current category is cleared, so a removed
                    // category does not stay selected.
                    val saved = fragment.viewModel.savedStateHandle.get<Any?>("selected_category") as String?
                    if (saved != null && categories.none { it.name == saved }) {
                        fragment.viewModel.savedStateHandle["selected_category"] = null
                    }
                    // The all-filter chip always leads the list and uses the same string for its
                    // id and its key.
                    val allLabel = fragment.getString(R.string.pos_category_all)
                    items = mutableListOf(CategoryItemUiModel("__FILTER_ALL__", "__FILTER_ALL__", allLabel,
                        isAllFilter = true)) as MutableList<Any?>
                    // The task's result is later appended to items as a list; it is built from
                    // categories and products and runs on Dispatchers.IO.
                    val task = SignInCoroutine(13, null, categories, products)
                    // categories and items are parked in payload and receiver, and state is set to
                    // 1, before the call starts. If the call suspends, this method returns and its
                    // locals are lost, so on resume they are read back from these fields.
                    payload = categories
                    receiver = items
                    state = 1
                    loaded = (suspend { withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                // Reached either directly, when the IO call finished without suspending, or on
                // resume. In both cases items ends up as the all chip followed by whatever list
                // the task returned.
                items.addAll(loaded as List<Any?>)
                // Read again because the block above may have cleared the saved value.
                val saved = fragment.viewModel.savedStateHandle.get<Any?>("selected_category") as String?
                if (saved != null) {
                    val entity = categories.firstOrNull { it.name == saved }
                    if (entity != null) {
                        val id = entity.id
                        if (id != null) {
                            selectedId = id
                        }
                    }
                }
                val adapter = fragment.categoryAdapter
                adapter.setSelectedCategoryId(selectedId)
                val current = adapter.items
                // The adapter list is replaced only while the adapter is collapsed and its list
                // differs by equals, so an expanded chip row is left as it is.
                // notifyDataSetChanged then redraws every row.
                if (!adapter.isExpanded && current != items) {
                    current.clear()
                    current.addAll(items as List<CategoryItemUiModel>)
                    adapter.notifyDataSetChanged()
                }
                return Unit
            }
            3 -> {
                // Shows the update dialog at most once per day.
                val done = Unit
                // payload holds the activity and extra the update details.
                val activity = payload as MainActivity
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val lastPromptDate: Any?
                val today: String
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    today = receiver as String
                    lastPromptDate = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Formatted as year-month-day, so two values taken on the same day compare
                    // equal as strings.
                    today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    val preferences = activity.sessionPreferences
                    // today is parked in receiver so it survives the suspending preference read.
                    receiver = today
                    state = 1
                    lastPromptDate = (suspend { preferences.getSyncCursor() }).startCoroutineUninterceptedOrReturn(this)
                    if (lastPromptDate === suspended) {
                        return suspended
                    }
                }
                // The dialog appears only when the stored value differs from today, which includes
                // a null value.
                if ((lastPromptDate as String?) != today) {
                    val update = extra as UpdateAvailable
                    val notes = update.emergencyMessage
                    var message: String? = null
                    // A null or blank emergencyMessage falls back to the fixed text below.
                    if (notes != null && !notes.isBlank()) {
                        message = notes
                    }
                    if (message == null) {
                        message = "A new version of Tillmate is available with stability improvements and the latest billing features."
                    }
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle("Update Available")
                    builder.setMessage(message)
                    builder.setIcon(R.drawable.ic_sync)
                    builder.setCancelable(true)
                    builder.setPositiveButton(R.string.update_install_now, MainDialogClickListener(activity, 0))
                    // The later button and a cancel both go through ActivityCancelListener with
                    // today, so the two routes share the same handling. The positive button uses
                    // MainDialogClickListener with code 0.
                    builder.setNegativeButton(R.string.update_later, DialogInterface.OnClickListener { d, _ -> ActivityCancelListener(activity, today).onCancel(d) })
                    builder.setOnCancelListener(ActivityCancelListener(activity, today))
                    val dialog = builder.create()
                    dialog.show()
                }
                return done
            }
            5 -> {
                // receiver holds the fragment, while payload and extra hold the two
                // TextInputLayout fields handed to the collector.
                val fragment = receiver as ProductEditFragment
                val suspended = COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val formState = fragment.viewModel.state
                    // FlowCollectTask with kind 4 is given both input layouts and the fragment,
                    // and it receives each value the form state flow emits.
                    val collector = FlowCollectTask(payload as TextInputLayout, extra as TextInputLayout, fragment, null, 4)
                    state = 1
                    // state is set to 1 first, so when collect resumes this coroutine only a
                    // failure is rethrown before Unit is returned.
                    if ((suspend { formState.collect(collector) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // The kinds no caller builds stand in ShopTaskCoroutineUnbuilt.kt, out of the build.
            else -> throw IllegalStateException("ShopTaskCoroutine kind $kind")
        }
    }
}
