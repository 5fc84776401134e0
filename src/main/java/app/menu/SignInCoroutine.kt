/*
 * Runs many unrelated small coroutine bodies through one SuspendLambda subclass, with caseIndex
 * choosing which body runs. create builds a fresh instance that carries the same caseIndex and
 * captured object, plus either the stored input or the first lambda argument. invoke calls create
 * and then runs invokeSuspend once, synchronously. Each branch casts input and captured to the
 * exact types it expects, so pairing a caseIndex with the wrong objects fails with
 * ClassCastException. The branches cover logo caching, preference writes, UI refreshes, listener
 * setup, ad startup and a blocking bridge.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.menu

import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.activitytasks.StartupCoroutine2
import app.license.PreferenceKeys
import app.model.LicenseStatus
import app.model.ShopInfo
import app.notifications.NotificationsBottomSheet
import app.pos.ui.CategoryEditSheet
import app.pos.ui.CategoryFragment
import app.pos.ui.CategoryItemUiModel
import app.remote.DocumentListener
import app.repository.CategoryRepository
import app.repository.ProductRepository
import app.settings.ui.SettingsUiState
import app.settings.ui.ShowMessage
import app.stock.FilterableArrayAdapter
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.RetailPosApp
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.ListenerRegistration
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** Bodies of the suspend lambdas that share this class, selected by [caseIndex]. */
internal class SignInCoroutine(val caseIndex: Int, completion: Continuation<Any?>?, val captured: Any?) :
    SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * The value a branch works on: either fixed by a constructor or set by create from the first
     * argument passed to invoke; every branch casts it before use.
     */
    var input: Any? = null

    constructor(caseIndex: Int, completion: Continuation<Any?>?, input: Any?, captured: Any?) :
        this(caseIndex, completion, captured) {
        this.input = input
    }

    constructor(captured: Any?, input: String?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, completion, captured) {
        this.input = input
    }

    /**
     * Always selects case 20 and keeps the block in captured; the value to run against is supplied
     * later through create.
     */
    constructor(block: Function2<*, *, *>, completion: Continuation<Any?>?) : this(20, completion, block)

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val coroutine = when (caseIndex) {
            0, 9, 11, 13 -> SignInCoroutine(caseIndex, continuation, input, captured)
            10 -> SignInCoroutine(captured, input as String?, continuation, 10)
            20 -> SignInCoroutine(captured as Function2<*, *, *>, continuation).also { it.input = value }
            in 1..28 -> SignInCoroutine(caseIndex, continuation, captured).also { it.input = value }
            else -> SignInCoroutine(captured, input as String?, continuation, 29)
        }
        return coroutine as Continuation<Unit>
    }

    /**
     * Cases 0, 2, 5, 13 and 20 return what invokeSuspend computed, such as the cached file, a
     * Boolean or the mapped list. Every other case discards it and returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutine = create(p1, p2 as Continuation<*>) as SignInCoroutine
        return when (caseIndex) {
            0, 2, 5, 13, 20 -> coroutine.invokeSuspend(Result.success(Unit))
            6 -> {
                coroutine.invokeSuspend(Result.success(Unit))
                throw NullPointerException()
            }
            else -> {
                coroutine.invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (caseIndex) {
            16 -> {
                result.getOrThrow()
                val scope = input as CoroutineScope
                val activity = captured as MainActivity
                // Both startup tasks (cases 5 and 6) are launched side by side in the given scope,
                // and neither waits for the other.
                scope.launch { StartupCoroutine2(5, activity).invoke(this) }
                scope.launch { StartupCoroutine2(6, activity).invoke(this) }
                Unit
            }
            else -> throw IllegalStateException("SignInCoroutine case $caseIndex is out of the build (see SignInCoroutineUnbuilt.kt)")
        }
    }
}
