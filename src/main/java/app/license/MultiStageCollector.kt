/*
 * A single FlowCollector sends each incoming value to one of several handlers, chosen by a stage
 * code fixed at construction. The handlers turn stored license preferences into a ShopLicense,
 * pick one customer's balance, record or skip values, filter through a predicate, run a side
 * action, assemble pending orders, or push product lists into fragment widgets. The constructors
 * only set stage, collector and arg. emit casts collector and arg to whatever type that stage
 * expects, so a mismatched pair fails with a ClassCastException on the first value. Mutable state
 * lives in the Ref objects passed as arg and is shared with whoever created them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.license

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.datastore.preferences.core.Preferences
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import app.auth.SuspendTask
import app.customers.CustomerLedgerViewModel2
import app.model.CustomerBalance
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.orders.OrdersViewModel
import app.orders.PendingOrder
import app.pos.ui.PosUiState
import app.repository.SalesRepository
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import java.io.Serializable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef
import purchase.ProductSuggestionAdapter

class MultiStageCollector : FlowCollector<Any?> {

    /**
     * Builds the preferences-to-license stage; repository is not stored, and only shopId is kept
     * as arg.
     */
    constructor(collector: FlowCollector<Any?>, repository: LicenseRepository, shopId: String) {
        this.stage = REALM
        this.collector = collector
        this.arg = shopId
    }

    /**
     * Builds the side-action stage, where action runs on each value before that value is forwarded
     * unchanged.
     */
    constructor(collector: FlowCollector<Any?>, action: suspend (Any?) -> Any?) {
        this.stage = SALE
        this.collector = collector
        this.arg = action
    }

    /**
     * General form for stages whose arg is Serializable, such as the Ref holders read by SERVICE,
     * POS and HOME.
     */
    constructor(arg: Serializable, collector: FlowCollector<Any?>, stage: Int) {
        this.stage = stage
        this.arg = arg
        this.collector = collector
    }

    /**
     * Stage codes are read only by emit; any code outside 0..10 falls to the last branch, which
     * fills an AutoCompleteTextView.
     */
    private companion object {
        const val REALM = 0

        const val APP = 1

        const val SERVICE = 2

        const val POS = 3

        const val PURCHASE = 4

        const val SALE = 5

        const val HOME = 6

        const val INFO = 7

        const val FRAGMENT = 8

        const val CUSTOMER = 9

        const val INVENTORY = 10
    }

    val stage: Int
    val collector: Any?
    val arg: Any?

    constructor(stage: Int, collector: Any?, arg: Any?) {
        this.stage = stage
        this.collector = collector
        this.arg = arg
    }

    /**
     * Each call handles exactly one value, and branches that emit downstream suspend until that
     * collector returns.
     */
    override suspend fun emit(value: Any?) {
        when (stage) {
            REALM -> {
                @Suppress("UNCHECKED_CAST")
                val prefs = value as Preferences
                val shopId = arg as String
                (collector as FlowCollector<Any?>).emit(LicenseRepository.licenseFromPreferences(prefs, shopId))
            }
            APP -> {
                // Emits the balance whose customerId matches the view model's, or null when the
                // list has none.
                val me = arg as CustomerLedgerViewModel2
                (value as List<CustomerBalance>).firstOrNull { it.customerId == me.customerId}.also {
                    (collector as FlowCollector<Any?>).emit(it)
                }
            }
            SERVICE -> {
                // Record the downstream failure before rethrowing it
                try {
                    (collector as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    // Only exceptions thrown by the downstream emit reach this point, and the same
                    // instance is stored in the shared ObjectRef and then rethrown.
                    throw (arg as ObjectRef<Throwable>).apply { element=e }.element
                }
            }
            POS -> {
                // Skip the first value, pass on every later one
                val skipped = arg as IntRef
                // The counter lives in a shared IntRef, so each collection needs a fresh one;
                // reusing an IntRef that already holds 1 skips nothing.
                if (skipped.element >= 1) {
                    (collector as FlowCollector<Any?>).emit(value)
                } else {
                    skipped.element += 1
                }
            }
            PURCHASE ->{
              // Values pass while the predicate returns true. The first false throws
              // AbortFlowException with this collector as owner, which ends collection without
              // forwarding the rejected value.
              if ((arg as SuspendTask).invoke(value)) (collector as FlowCollector<Any?>).emit(value) else throw AbortFlowException(this)
            }

            SALE -> {
                // The action's result is ignored, and the original value is forwarded only after
                // the action completes; if the action throws, the value is never forwarded.
                val f=(arg as suspend (Any?) -> Any?)
                f(value).also {
                    (collector as FlowCollector<Any?>).emit(value)
                }
            }
            HOME ->{
                // The value is treated as a count and truncated to Int before the start check.
                emitAt((value as Number).toInt())
            }

            INFO -> {
                // Resolve items, product labels and customer for every sale, then emit the full list once
                val repo: SalesRepository = (arg as OrdersViewModel).salesRepository
                // Three repository lookups run per sale, in order, so n sales cost 3n suspending
                // calls before the single emit; an empty list emits an empty list.
                val result = mutableListOf<PendingOrder>()
                for (sale in value as List<SaleEntity>) {
                    val items  = repo.getSaleItems(sale.id)
                    // Product ids are deduplicated, so a product that appears on several lines is
                    // looked up once.
                    val labels = repo.getProductLabels(sale.shopId, items.map { it.productId }.distinct())
                    val customer = repo.lookupCustomer(sale)
                    result += PendingOrder(
                        sale          = sale,
                        items         = items,
                        productLabels = labels,
                        customer      = customer.customer,
                        orderCount    = customer.completedOrderCount,
                        phone         = customer.customerPhone,
                        resolvedName  = customer.customerName
                    )
                }
                (collector as FlowCollector<Any?>).emit(result)
            }
            FRAGMENT -> {
                val f = (arg as PosFragment)
                // Products are emitted only when there is no search text and no selected_category
                // is saved in the view model's state; otherwise null is emitted. A query of " "
                // counts as blank, so products are still emitted.
                val v: PosUiState = (value as PosUiState)
                (if (v.searchQuery.isNotBlank() || f.viewModel.savedStateHandle.get<String>("selected_category") != null) null else v.products).also {
                   (collector as FlowCollector<Any?>).emit(it)
                }
            }
            // Hands the constraints state for the WorkSpec in arg to the listener in collector;
            // nothing is emitted downstream.
            CUSTOMER -> {
                (collector as OnConstraintsStateChangedListener).onConstraintsStateChanged(
                    arg as WorkSpec, value as ConstraintsState
                )
            }
            INVENTORY -> {
                val pList = value as List<ProductEntity>
                (collector as PurchaseEntryFragment).apply {
                    // Products are indexed by id, and if two share an id the later one wins.
                    initialValue = pList.associateBy {
                       it.id
                    }
                }
                val adapter = arg as ProductSuggestionAdapter
                adapter.apply {
                    // Both the full and the filtered lists are reset to the new products, so any
                    // earlier filtering is cleared before the redraw.
                    allProducts = pList
                    filteredProducts = pList
                    notifyDataSetChanged()
                }
                (collector as PurchaseEntryFragment).linesAdapter.refresh()
            }
            else -> {
                // Any unmatched stage lands here: the names become a one-line dropdown adapter
                // whose context comes from the fragment in arg.
                val names= value as List<String>
                ((collector as AutoCompleteTextView)).setAdapter(
                    ArrayAdapter(
                        (arg as PurchaseEntryFragment).requireContext(),
                        android.R.layout.simple_dropdown_item_1line, names
                    )
                )
            }
        }
    }

    /**
     * Sends SharingCommand.START at most once per BooleanRef, the first time a positive count
     * arrives; for counts 0, 3, 5 it emits only on 3, and zero or negative counts never set the
     * flag.
     */
    suspend fun emitAt(salesSize: Int) {
        if (salesSize > 0) {
            var emitted = arg as BooleanRef
            if (!emitted.element) {
                emitted.element = true
                (collector as FlowCollector<Any?>).emit(SharingCommand.START)
            }
        }
    }
}
