/*
 * OUT OF THE BUILD (README names it): the branches of SignInCoroutine that no file of the app builds.
 * StartupCoroutine2 (its case 7, from MainActivity's startup) constructs SignInCoroutine with caseIndex 16
 * (launch the two startup tasks side by side), RetailPosApp with 17 (ad startup) and app.pos.ui.ShopTaskCoroutine
 * (kind 0, the POS category panel) with 13 (the category rows); these stand in the built file. The other cases (logo caching, preference
 * writes, category/report/settings UI refreshes, listener setup, the blocking bridge and the
 * String-callback fallback) are constructed nowhere, and their bodies name classes and packages that the
 * tree does not hold (SnapshotCallback, LicenseState, DeferredCoroutine, LedgerSyncManager,
 * app.premium, app.profile, CategoryPicker, app.tasks). Kept as they stood, as branches of
 * SignInCoroutine.invokeSuspend's when (caseIndex); the imports below that the built file no longer needs
 * moved here with them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.menu

import app.activitytasks.AdsInitListener
import app.callbacks.SnapshotCallback
import app.model.LicenseState
import app.pos.ui.DeferredCoroutine
import app.pos.ui.LedgerSyncManager
import app.premium.PremiumStatusHolder
import app.profile.ProfileCache
import app.stock.CategoryPicker
import app.tasks.AwaitCoroutine
import app.tasks.CategoryImageCoroutine
import app.tasks.RepositoryTaskCoroutine
import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CompletableDeferred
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

private fun SignInCoroutine.unbuiltCases(result: Result<Any?>): Any? {
        return when (caseIndex) {
            // Downloads the image at input into the app's logos folder and returns the cached
            // File, or null. Input that is null or not an http(s) URL skips the download.
            0 -> {
                result.getOrThrow()
                val url = input as String?
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // Any failure while downloading leaves the result null.
                    try {
                        // Casting captured to Context is inside the try, so a wrong type also ends
                        // in null rather than an exception.
                        val logoDir = File((captured as Context).filesDir, "logos")
                        logoDir.mkdirs()
                        // The body is first written to a temporary name, so the cached file is
                        // only replaced after a download that actually produced bytes.
                        val tempFile = File(logoDir, "shop_logo_cached_tmp.jpg")
                        val cachedFile = File(logoDir, "shop_logo_cached.jpg")
                        val connection = URL(url).openConnection() as HttpURLConnection
                        try {
                        connection.connectTimeout = 10000
                        connection.readTimeout = 15000
                        connection.instanceFollowRedirects = true
                        connection.connect()
                        val responseCode = connection.responseCode
                        // A response such as 304 or 404 returns null and leaves any earlier cached
                        // logo untouched.
                        if (responseCode !in 200..299) {
                            connection.errorStream?.close()
                            return null
                        }
                        connection.inputStream.use { inputStream ->
                            FileOutputStream(tempFile).use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                        if (tempFile.length() > 0L) {
                            if (cachedFile.exists()) {
                                cachedFile.delete()
                            }
                            // If renameTo fails, the bytes are copied instead and the temporary
                            // file is removed, so the cached name is filled either way.
                            if (!tempFile.renameTo(cachedFile)) {
                                tempFile.copyTo(cachedFile, overwrite = true)
                                tempFile.delete()
                            }
                            return cachedFile
                        }
                        // An empty body (length 0) is thrown away and yields null.
                        tempFile.delete()
                        return null
                        } finally {
                            connection.disconnect()
                        }
                    } catch (e: Exception) {
                    }
                }
                null
            }
            // Tests the Lifecycle read from the captured scope. In every state from
            // INITIALIZED upward, the captured object is added as an observer. Otherwise
            // (DESTROYED), the Job of the given scope is cancelled.
            1 -> {
                result.getOrThrow()
                val scope = input as CoroutineScope
                val lifecycleScope = captured as androidx.lifecycle.LifecycleCoroutineScopeImpl
                val lifecycle = lifecycleScope.lifecycle
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(lifecycleScope)
                } else {
                    scope.coroutineContext[Job]?.cancel(null)
                }
                Unit
            }
            2 -> {
                result.getOrThrow()
                val state = input as b1.k1_2
                // True only when input is a b1.e_2 whose a is at most the captured object's a; any
                // other input type gives false.
                state is b1.e_2 && state.a <= (captured as b1.k1_2).a
            }
            3 -> {
                result.getOrThrow()
                val preferences = input as MutablePreferences
                val cache = captured as ProfileCache
                // Values from the profile cache are passed on by key. Where a nullable field is
                // null, remove is called with its key instead of set, so no null is handed to set.
                preferences.set(PreferenceKeys.lastSplashDay, cache.lastSplashDay)
                preferences.set(PreferenceKeys.splashShownAt, cache.splashShownAt)
                val devicePrefix = cache.devicePrefix
                if (devicePrefix != null) {
                    preferences.set(PreferenceKeys.devicePrefix, devicePrefix)
                } else {
                    preferences.remove(PreferenceKeys.devicePrefix)
                }
                val enforceAt = cache.forcedUpdateEnforceAt
                if (enforceAt != null) {
                    preferences.set(PreferenceKeys.forcedUpdateEnforceAt, enforceAt)
                } else {
                    preferences.remove(PreferenceKeys.forcedUpdateEnforceAt)
                }
                preferences.set(PreferenceKeys.forcedUpdateFirstReadAt, cache.forcedUpdateFirstReadAt)
                Unit
            }
            // Stores the signed-in shop's details. The environment is stored by its enum name, and
            // a null shopCode goes through remove rather than set.
            4 -> {
                result.getOrThrow()
                val preferences = input as MutablePreferences
                preferences.set(PreferenceKeys.isLoggedIn, true)
                val shopInfo = captured as ShopInfo
                preferences.set(PreferenceKeys.userId, shopInfo.userId)
                preferences.set(PreferenceKeys.email, shopInfo.email)
                preferences.set(PreferenceKeys.shopId, shopInfo.shopId)
                preferences.set(PreferenceKeys.storeEnvironment, shopInfo.environment.name)
                preferences.set(PreferenceKeys.isDemo, shopInfo.isDemo)
                val shopCode = shopInfo.shopCode
                if (shopCode != null) {
                    preferences.set(PreferenceKeys.shopCode, shopCode)
                } else {
                    preferences.remove(PreferenceKeys.shopCode)
                }
                Unit
            }
            5 -> {
                result.getOrThrow()
                // Collects the names of every key in input's asMap(), for comparison against the
                // captured set.
                val storedKeys = (input as Preferences).asMap().keys.map { it.name }
                val keysToMigrate = captured as Set<String>
                // When the captured set is that exact instance (reference identity, not equality),
                // the answer is always true without looking at stored keys.
                if (keysToMigrate === e1.j.a) {
                    true
                } else {
                    // True when at least one wanted key is absent. For example, wanted {"a","b"}
                    // and stored {"a"} gives true, and an empty wanted set gives false.
                    keysToMigrate.any { it !in storedKeys }
                }
            }
            6 -> {
                result.getOrThrow()
                throw NullPointerException()
            }
            7 -> {
                result.getOrThrow()
                val sheet = captured as NotificationsBottomSheet
                // The list replaces the sheet's notifications, and the unread chip is hidden
                // before the list is rendered again.
                sheet.notifications = input as List<Nothing>
                sheet.textUnreadChip.visibility = View.GONE
                sheet.renderNotifications()
                Unit
            }
            8 -> {
                result.getOrThrow()
                val text = input as String
                val repository = captured as CategoryRepository
                // Starts RepositoryTaskCoroutine case 22 on the repository's own scope and returns
                // without waiting for it.
                repository.scope.launch(block = RepositoryTaskCoroutine(22, null, repository, text))
                Unit
            }
            9 -> {
                result.getOrThrow()
                val context = (input as ProductRepository).context
                val imageLoader = Coil.imageLoader(context)
                for (product in captured as List<ProductEntity>) {
                    val imagePath = product.localImagePath
                    if (imagePath != null && !imagePath.isBlank() &&
                        (imagePath.startsWith("http://") || imagePath.startsWith("https://"))
                    ) {
                        // The path is set as the builder's data, and the built request is handed to
                        // the loader's enqueue once for each remote product.
                        val builder = ImageRequest.Builder(context)
                        builder.data(imagePath)
                        builder.memoryCachePolicy(CachePolicy.DISABLED)
                        builder.diskCachePolicy(CachePolicy.ENABLED)
                        imageLoader.enqueue(builder.build())
                    }
                }
                Unit
            }
            // Shows the image at the given local path, resets the chip strokes and then confirms
            // with a short toast.
            10 -> {
                result.getOrThrow()
                val sheet = captured as CategoryEditSheet
                sheet.showLocalImage(input as String)
                sheet.resetChipStrokes()
                Toast.makeText(sheet.requireContext(), "Icon ready", Toast.LENGTH_SHORT).show()
                Unit
            }
            11 -> {
                result.getOrThrow()
                // The text includes the captured Throwable's message.
                Toast.makeText(
                    (input as CategoryEditSheet).requireContext(),
                    "Image compression failed: " + (captured as Throwable).message,
                    Toast.LENGTH_SHORT
                ).show()
                Unit
            }
            12 -> {
                result.getOrThrow()
                val newItems = input as List<CategoryEntity>
                val adapter = (captured as CategoryFragment).adapter
                // The adapter gets its own mutable copy of the list, so later changes to the
                // source list do not reach it.
                adapter.items = newItems.toMutableList()
                adapter.notifyDataSetChanged()
                val items = adapter.items
                val fragment = adapter.fragment
                // Each category gets its own CategoryImageCoroutine on Dispatchers.IO. These run
                // in the fragment's view lifecycle scope, so they are cancelled when its view is
                // destroyed.
                for (index in 0 until items.size) {
                    val category = items[index]
                    fragment.viewLifecycleOwner.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = CategoryImageCoroutine(fragment, category, adapter, null, 28)
                    )
                }
                Unit
            }
            // The shop id is trimmed first, so "  shop_demo_store " is treated as the demo store
            // and no listener is attached.
            14 -> {
                val manager = captured as LedgerSyncManager
                result.getOrThrow()
                val shopId = (input as SettingsEntity).shopId.trim()
                if (shopId.isNotEmpty() && shopId != "shop_demo_store") {
                    // Any earlier registration is removed before a new one is tried, so at most
                    // one listener stays attached through this manager.
                    manager.listenerRegistration?.remove()
                    // Stays null when the repository is missing, documentFor returns null, or
                    // addSnapshotListener throws. That null is then stored on the manager.
                    var registration: ListenerRegistration? = null
                    val repository = manager.customerLedgerRepository
                    if (repository != null) {
                        val callback = SnapshotCallback(manager, 9)
                        if (!shopId.isBlank() && shopId != "shop_demo_store") {
                            val reference = repository.documentFor(shopId)
                            if (reference != null) {
                                try {
                                    registration = reference.addSnapshotListener(DocumentListener(0, callback, repository))
                                } catch (e: Throwable) {
                                }
                            }
                        }
                    }
                    manager.listenerRegistration = registration
                }
                Unit
            }
            15 -> {
                result.getOrThrow()
                val message = input as String
                // The fragment's root view and the message go to Snackbar.make, and show is called on the
                // result.
                Snackbar.make((captured as ReceiptPreviewFragment).requireView(), message, Snackbar.LENGTH_SHORT).show()
                Unit
            }
            18 -> {
                result.getOrThrow()
                // The category names and the "+ Manage Categories..." entry are passed through
                // plus and then distinct to build the list shown.
                val names = ((input as List<String>) + "+ Manage Categories...").distinct()
                val adapter = captured as FilterableArrayAdapter
                val allItems = adapter.allItems
                // The adapter's allItems and its displayed list are both refilled with the same
                // names, so they hold the same entries afterwards.
                allItems.clear()
                allItems.addAll(names)
                adapter.clear()
                adapter.addAll(names)
                adapter.notifyDataSetChanged()
                Unit
            }
            19 -> {
                result.getOrThrow()
                val category = input as String
                val picker = captured as CategoryPicker
                // A blank name, or the category already selected, leaves the picker untouched.
                if (!category.isBlank() && category != picker.selectedCategory) {
                    picker.selectCategory(category)
                }
                Unit
            }
            20 -> {
                result.getOrThrow()
                // The scope must have a ContinuationInterceptor, or the !! throws
                // NullPointerException.
                val interceptor = (input as CoroutineScope).coroutineContext[ContinuationInterceptor]!!
                val deferred = CompletableDeferred<Any?>()
                // CoroutineStart.UNDISPATCHED starts the block on the current thread at once,
                // before runBlocking is entered.
                GlobalScope.launch(
                    interceptor,
                    CoroutineStart.UNDISPATCHED,
                    DeferredCoroutine(deferred, captured as Function2<*, *, *>, null)
                )
                // Keep waiting for the result, even when the blocked thread gets interrupted.
                while (!deferred.isCompleted) {
                    // A normal return from runBlocking returns its value. If the thread is
                    // interrupted, the loop checks deferred.isCompleted again.
                    try {
                        return runBlocking(interceptor, AwaitCoroutine(14, null, deferred))
                    } catch (e: InterruptedException) {
                    }
                }
                // Reached only once deferred.isCompleted is true without a successful runBlocking; the
                // result is then read from deferred.getCompleted().
                deferred.getCompleted()
            }
            // Shows the message as a short toast in the reports screen's context.
            21 -> {
                result.getOrThrow()
                val message = input as String
                Toast.makeText((captured as ReportsFragment).requireContext(), message, Toast.LENGTH_SHORT).show()
                Unit
            }
            // Shows the message as a short toast in the sales history screen's context.
            22 -> {
                result.getOrThrow()
                val message = input as String
                Toast.makeText((captured as SalesHistoryFragment).requireContext(), message, Toast.LENGTH_SHORT).show()
                Unit
            }
            23 -> {
                result.getOrThrow()
                val status = (input as LicenseState).entitlement.status
                // Only PREMIUM_ACTIVE and CUSTOM_ACTIVE count as premium; every other status sets
                // the flag to false.
                val premium = status == LicenseStatus.PREMIUM_ACTIVE || status == LicenseStatus.CUSTOM_ACTIVE
                (captured as PremiumStatusHolder).isPremium.value = premium
                Unit
            }
            // Shows the event's message as a toast from the payment setup screen.
            24 -> {
                result.getOrThrow()
                val event = input as ShowMessage
                Toast.makeText((captured as PaymentSetupFragment).requireContext(), event.message, Toast.LENGTH_SHORT).show()
                Unit
            }
            // Shows the event's message as a toast from the printer setup screen.
            25 -> {
                result.getOrThrow()
                val event = input as ShowMessage
                Toast.makeText((captured as PrinterSetupFragment).requireContext(), event.message, Toast.LENGTH_SHORT).show()
                Unit
            }
            26 -> {
                result.getOrThrow()
                val settings = (input as SettingsUiState).settings
                // While settings are still null, the switch keeps its current state.
                if (settings != null) {
                    (captured as SwitchCompat).isChecked = settings.featureEnabled
                }
                Unit
            }
            27 -> {
                result.getOrThrow()
                val message = (input as SettingsUiState).message
                if (message != null) {
                    val fragment = captured as PrivacyDataFragment
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                    // The message is cleared in the view model only after it has been shown, and
                    // only when it was not null.
                    fragment.viewModel.clearMessage()
                }
                Unit
            }
            28 -> {
                result.getOrThrow()
                val event = input as ShowMessage
                // The toast uses the application context rather than the fragment's activity.
                Toast.makeText(
                    (captured as SettingsFragment).requireContext().applicationContext,
                    event.message,
                    Toast.LENGTH_SHORT
                ).show()
                Unit
            }
            else -> {
                // Any caseIndex not listed above ends here and passes input, as a String, to the
                // captured function.
                result.getOrThrow()
                (captured as (String) -> Unit).invoke(input as String)
                Unit
            }
        }
}
