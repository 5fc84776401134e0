/*
 * OUT OF THE BUILD (README names it): the suspend helpers of SuspendActions.kt that no file of the
 * app calls; they name classes of another version of the app (SignupViewModel, HomeViewModel,
 * CashShiftViewModel, CatalogService, StoreRepository, OrderRow) or library internals. Kept as
 * they stood. The one helper that is called (callResetMerchant) stays in SuspendActions.kt.
 */
package app.auth

import android.content.Context
import android.net.Uri

import androidx.datastore.preferences.core.edit
import androidx.room.withTransaction

import catalog.CatalogService
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.pos.R
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult

import app.auth2.FirebaseNotConfiguredException
import firebase.UnregisteredEmailException
import format.MoneyFormatter
import home.HomeViewModel
import model.AuthSession
import orders.OrderRow
import prefs.AppPrefs
import prefs.dataStore
import shift.CashShiftViewModel

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import app.repository.AuthRepository
import repository.DemoStoreRepository
import repository.MasterProductRepository
import repository.OrderRepository
import app.repository.SettingsRepository
import repository.StoreRepository

/**
 * A failed lookup reads as "no account" through getOrDefault(false), so a lookup error still lets
 * the user continue.
 */
suspend fun SignupViewModel.checkAccountExists() {
    // Clearing the old error and continue flag first keeps stale values off screen while the check
    // runs.
    state.value = state.value.copy(isLoading = true, errorMessage = null, canContinue = false)
    val exists = authRepository.accountExists().getOrDefault(false)
    if (exists) {
        state.value = state.value.copy(isLoading = false, errorMessage = "An account with this email already exists.")
    } else {
        state.value = state.value.copy(isLoading = false, canContinue = true)
    }
}

/**
 * The block runs with this scope as its receiver, and its result is thrown away.
 */
suspend fun CoroutineScope.runBlock(block: suspend CoroutineScope.() -> Any?) {
    block()
}

suspend fun applyMigrations(api: b1.k, migrations: List<*>) {
    l3.r.c(migrations, api)
}

/**
 * Returns whatever transform gives back for data.b.
 */
suspend fun transformData(data: b1.e_2, transform: suspend (Any?) -> Any?) = transform(data.b)

suspend fun writeData(store: b1.g0_2, scope: b1.t0_2) {
    b1.g0_2.c(store, scope)
}

// Consumes queued messages until the pending counter drops to zero.
suspend fun drainMessages(actor: b1.m_2) {
    // The counter must be positive on entry, or check throws IllegalStateException. After that,
    // exactly one message is handled per decrement, so a count of 3 handles three messages.
    check(actor.d.b.get() > 0)
    do {
        // Throws if the scope's job has been cancelled, so no further message is received after
        // cancellation.
        actor.a.coroutineContext.ensureActive()
        actor.b(actor.c.receive())
    } while (actor.d.b.decrementAndGet() != 0)
}

/**
 * Forwards every value in order. send suspends while the channel has no room, which slows
 * collection down.
 */
suspend fun ProducerScope<Any?>.sendAll(source: Flow<Any?>) {
    source.collect { send(it) }
}

/**
 * Drops values equal to the one just emitted, so A, A, B, A becomes A, B, A. Because previous
 * starts as null, a leading null is also dropped.
 */
suspend fun FlowCollector<Any?>.collectChanges(source: Flow<Any?>) {
    var previous: Any? = null
    source.collect { value ->
        if (previous != value) {
            previous = value
            emit(value)
        }
    }
}

// 43200000 ms = 12 hours.
suspend fun HomeViewModel.purgeOldOrders() {
    // Any purge failure is discarded and never reaches the caller.
    runCatching { orderRepository.purgeOlderThan(43200000L) }
}

/**
 * Refresh errors are swallowed, so callers cannot tell whether fresh data arrived.
 */
suspend fun SettingsRepository.refreshQuietly() {
    runCatching { refresh() }
}

suspend fun collectToScope(source: df.e_2, scope: ProducerScope<Any?>) {
    source.b(scope)
}

suspend fun collectOperator(source: df.f_2, collector: FlowCollector<Any?>) {
    source.e(collector)
}

suspend fun emitTo(collector: FlowCollector<Any?>, value: Any?) {
    collector.emit(value)
}

suspend fun CashShiftViewModel.saveShift(shift: CashShiftEntity) {
    val summary = cashShiftRepository.save(shift)
    // Emits the summary that save returned, not the entity that was passed in.
    shiftEvents.emit(summary)
}

suspend fun registerTrigger(futures: g2.a_2, trigger: Uri) {
    futures.a.i(trigger)
}

suspend fun getTopics(futures: h2.a_2, request: j2.b_2) = futures.a.c(request)

/**
 * The barcode is the document id. A missing document, or a name that is blank after trimming,
 * gives null. A failed read throws out of await.
 */
suspend fun CatalogService.fetchMasterProduct(barcode: String): MasterProductEntity? {
    val task: Task<DocumentSnapshot> = firestore().collection("globalProductCatalog")
        .document(barcode).get()
    val snapshot: DocumentSnapshot = task.await()
    if (!snapshot.exists()) {
        return null
    }
    val name = snapshot.getString("name")?.trim() ?: ""
    if (name.isBlank()) {
        return null
    }
    val brand = snapshot.getString("brand")?.trim() ?: ""
    val category = snapshot.getString("category")?.trim() ?: ""
    // A missing brand or category becomes empty, the unit defaults to "UNIT", the mrp defaults to
    // 0.0, and imageUrl may stay null.
    val unit = snapshot.getString("measurementUnit")?.trim() ?: "UNIT"
    val mrp = snapshot.getDouble("mrp") ?: 0.0
    val imageUrl = snapshot.getString("imageUrl")?.trim()
    return MasterProductEntity(barcode, name, brand, category, unit, mrp, imageUrl)
}

suspend fun OnboardingSetupFragment.seedStarterCatalog(settings: SettingsEntity) {
    // Seeds the catalog for the settings' store, using the category currently chosen in the
    // fragment.
    productRepository.seedDefaultProducts(settings.storeId, selectedCategory)
}

suspend fun OnboardingWizardFragment.reloadCurrency() {
    // This outer runCatching also swallows failures from reading settings or updating the
    // adapters.
    runCatching {
        // A failed refresh still falls back to the locally stored settings.
        runCatching { settingsRepository.refresh() }
        val settings = settingsRepository.getSettings()
        MoneyFormatter.update(settings.currencySymbol, settings.currencyCode)
        // The adapters are notified only after MoneyFormatter is updated, so rebound rows show the
        // new currency.
        popularAdapter.notifyDataSetChanged()
        otherAdapter.notifyDataSetChanged()
    }
}

suspend fun AuthRepository.syncSessionInBackground() {
    val current = session.first()
    // Sync is skipped with no session, a demo session, no signed-in client user, or no network.
    if (current == null || current.isDemo() || authClient.currentUser() == null || !networkMonitor.isOnline()) {
        return
    }
    runCatching {
        // syncProfile gets at most 3000 ms. The timeout exception, like any other failure, is
        // caught by runCatching.
        withTimeout(3000L) { syncProfile(current) }
    }
}

suspend fun AuthRepository.verifyStorePassword(password: String): Result<Boolean> {
    // Fails before contacting authClient when there is no session or the password is blank. A
    // success always carries true.
    val current = session.first()
        ?: return Result.failure(IllegalStateException("No active session found"))
    if (password.isBlank()) {
        return Result.failure(IllegalArgumentException("Password cannot be blank"))
    }
    val result = authClient.verifyPassword(current.email, password)
    return if (result.isSuccess) {
        Result.success(true)
    } else {
        Result.failure(result.exceptionOrNull() ?: Exception("Incorrect store password"))
    }
}

suspend fun StoreRepository.runSwitchStore(storeId: String) {
    switchStore(storeId)
}

suspend fun MasterProductRepository.contributeProduct(product: ProductEntity) =
    withContext(Dispatchers.IO) {
        publishToCatalog(
            product.barcode,
            product.name,
            product.brand,
            product.category,
            product.mrp,
            product.unit,
        )
    }

suspend fun MasterProductRepository.findMasterProduct(barcode: String) =
    masterProductDao.findByBarcode(barcode)

/**
 * Emits one snapshot at once, then one every pollIntervalMs. It never ends by itself and stops
 * only when the collector is cancelled.
 */
fun OrderRepository.pollingFlow() = flow {
    while (true) {
        emit(snapshotProvider())
        delay(pollIntervalMs)
    }
}

suspend fun OrdersFragment.showCustomerSummary(row: OrderRow) {
    val sale = row.sale
    val customer = row.customer
    // Asks for at most 5 past orders, passing the current sale id and the customer's id, or the
    // sale's customerId when there is no customer record.
    val pastOrders = viewModel.orderRepository.findCustomerOrders(
        sale.id,
        customer?.id ?: sale.customerId,
        row.phone,
        5,
    )
    val previousOrders = row.previousOrderCount
    // The title falls back from the row's name, to the customer's name, to "Customer".
    val name = row.customerName ?: customer?.name ?: "Customer"
    val phone = row.phone ?: customer?.phone
    // Any positive count shows the repeat label, so 2 previous orders fills that label with 2.
    // Zero shows the first-order label.
    val isRepeat = previousOrders > 0
    val builder = StringBuilder()
    if (phone != null && !phone.isBlank()) {
        builder.append("\ud83d\udcde ").append(phone).append("\n")
    }
    if (isRepeat) {
        builder.append(getString(R.string.orders_customer_repeat_label, previousOrders))
        builder.append("\n\n")
    } else {
        builder.append(getString(R.string.orders_customer_first_label))
        builder.append("\n\n")
    }
    builder.append(getString(R.string.orders_customer_past_orders_header))
    builder.append(":\n")
    if (pastOrders.isEmpty()) {
        builder.append(getString(R.string.orders_customer_no_past_orders))
    } else {
        // Dates use the device's default locale, for example "05 Mar, 02:30 PM".
        val format: DateFormat = SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())
        for (order in pastOrders) {
            val date = format.format(Date(order.createdAt))
            val total = MoneyFormatter.format(order.totalAmount)
            builder.append("\u2022 ")
            builder.append(order.invoiceNumber).append(" \u2014 ").append(total).append(" (")
            builder.append(date)
            builder.append(")\n")
        }
    }
    val context: Context = requireContext()
    val dialog = MaterialAlertDialogBuilder(context)
    dialog.setTitle(name)
    // trim removes the newline left after the last bullet.
    dialog.setMessage(builder.toString().trim())
    dialog.setNegativeButton(android.R.string.cancel, null)
    // The positive button opens the profile when a customer record exists, offers to save a
    // non-blank phone when it does not, and otherwise is a plain OK.
    if (customer != null) {
        dialog.setPositiveButton(R.string.orders_customer_view_profile) { _, _ -> openCustomerProfile(row) }
    } else if (phone != null && !phone.isBlank()) {
        dialog.setPositiveButton(R.string.orders_customer_save_contact) { _, _ -> saveContact(name, phone) }
    } else {
        dialog.setPositiveButton(android.R.string.ok, null)
    }
    dialog.show()
}
