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
import app.pos.ui.CategoryItemUiModel
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import java.io.File
import app.activitytasks.AdsInitListener
import app.activitytasks.StartupCoroutine2
import app.logging.AppLogger
import com.google.android.gms.ads.MobileAds
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.RetailPosApp
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
            13 -> {
                result.getOrThrow()
                val categories = input as List<CategoryEntity>
                val products = captured as List<ProductEntity>
                // Image choice per category: first its own file, if it exists on disk. Failing
                // that, the first product whose brand matches the category name ignoring case, for
                // example "drinks" against "Drinks", and whose image file exists. Otherwise null.
                categories.map { category ->
                    val imagePath = category.localImagePath?.takeIf { File(it).exists() }
                        ?: products.firstOrNull { product ->
                            val productImage = product.imagePath
                            product.brand.equals(category.name, ignoreCase = true) &&
                                productImage != null && !productImage.isBlank() && File(productImage).exists()
                        }?.imagePath
                    // The category name is passed twice, filling two separate parameters.
                    CategoryItemUiModel(
                        category.id,
                        category.name,
                        category.name,
                        category.imageUrl,
                        imagePath,
                        category.colorHex,
                        category.iconName
                    )
                }
            }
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
            17 -> {
                result.getOrThrow()
                val app = captured as RetailPosApp
                runCatching {
                    // The low-end check runs once per process: its result is stored in
                    // DeviceProfile and reused on later calls.
                    val lowEndDevice = DeviceProfile.lowEndDevice ?: run {
                        val manager = app.getSystemService("activity") as? ActivityManager
                        // No ActivityManager means the device is not treated as low-end. A
                        // reported total of 0 bytes falls outside the range and is not low-end
                        // either. For example, 2147483648 bytes (2 GiB) is not low-end, so ads are
                        // initialized.
                        val detected = if (manager == null) {
                            false
                        } else if (manager.isLowRamDevice) {
                            true
                        } else {
                            val info = ActivityManager.MemoryInfo()
                            manager.getMemoryInfo(info)
                            // Up to 1.5 GiB of RAM counts as low-end.
                            info.totalMem in 1L..1610612736L
                        }
                        DeviceProfile.lowEndDevice = detected
                        detected
                    }
                    if (lowEndDevice) {
                        app.logger.info("RetailPosApp", "Skipping AdMob initialization on low-end device.")
                        // Because runCatching is inline, this return leaves invokeSuspend itself,
                        // so MobileAds is never called on a low-end device.
                        return Unit
                    }
                    MobileAds.initialize(app, AdsInitListener())
                }.onFailure {
                    // Any exception from detection or initialization is logged as a warning
                    // instead of reaching the caller.
                    app.logger.warn("RetailPosApp", "AdMob initialization skipped.", null)
                }
                Unit
            }
            else -> throw IllegalStateException("SignInCoroutine case $caseIndex is out of the build (see SignInCoroutineUnbuilt.kt)")
        }
    }
}

/**
 * The injected logger that RetailPosApp holds once it builds the app-wide component; until then
 * case 17 logs through a plain AppLogger (a member logger of RetailPosApp takes precedence).
 */
private val RetailPosApp.logger: AppLogger get() = AppLogger()
