/*
 * Holds the inputs for one of two coroutine jobs, fixed at construction: the seven-argument
 * constructor selects kind 0 and the view-based one selects kind 1. Kind 0 checks a scanned
 * product, publishes it to the catalog through the syncer, and then stores a normalised copy in
 * the master product table. Kind 1 collects the screen's view model state and, for each state,
 * builds a ProductStateLambda from the held views and values and applies it. invoke only forwards
 * to run with the caller's scope.
 */
package app.repository

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import app.ui.ProductScreen
import app.ui.ProductStateLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Coroutine body with two variants chosen by [kind]: 0 publishes a product to the
 * shared catalog and stores it as a master product, 1 keeps a screen's views in
 * step with its view model state.
 */
internal class MasterProductImportLambda private constructor(
    private val kind: Int,
) {
    // kind 0
    private var syncer: GlobalCatalogSyncer? = null
    private var code: String = ""
    private var name: String = ""
    private var category: String = ""
    private var brand: String = ""
    private var unit: String = ""
    private var price: Double = 0.0

    // kind 1
    private var screen: ProductScreen? = null
    private var titleView: TextView? = null
    /**
     * amount and the two texts are passed unchanged to every ProductStateLambda built in run.
     */
    private var amount: Double = 0.0
    private var firstText: String? = null
    private var secondText: String? = null
    private var detailView: TextView? = null
    private var extraView: TextView? = null
    private var imageView: ImageView? = null
    private var rootView: View? = null

    constructor(
        code: String,
        name: String,
        syncer: GlobalCatalogSyncer,
        category: String,
        brand: String,
        price: Double,
        unit: String,
    ) : this(0) {
        this.code = code
        this.name = name
        this.syncer = syncer
        this.category = category
        this.brand = brand
        this.price = price
        this.unit = unit
    }

    constructor(
        screen: ProductScreen,
        titleView: TextView,
        amount: Double,
        firstText: String?,
        secondText: String?,
        detailView: TextView,
        extraView: TextView,
        imageView: ImageView,
        rootView: View,
    ) : this(1) {
        this.screen = screen
        this.titleView = titleView
        this.amount = amount
        this.firstText = firstText
        this.secondText = secondText
        this.detailView = detailView
        this.extraView = extraView
        this.imageView = imageView
        this.rootView = rootView
    }

    suspend operator fun invoke(scope: CoroutineScope) {
        run(scope)
    }

    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val syncer = syncer!!
                // Only codes of at least six characters that are not ITEM- placeholders,
                // and only named products, are published.
                val barcode = code.trim()
                val trimmedName = name.trim()
                // For example, the code "  12345 " trims to five characters and is skipped. The
                // code "item-000123" is skipped despite its length, because the prefix check
                // ignores case.
                if (barcode.length < 6 || trimmedName.isBlank() || barcode.startsWith("ITEM-", ignoreCase = true)) return
                // publish runs before the local write and outside runCatching, so a failure here
                // ends the run and nothing is stored locally.
                syncer.catalog.publish(barcode, trimmedName, category, brand, price, unit)
                // Local storage failures are ignored.
                runCatching {
                    // The stored copy trims category, brand and unit, falls back to "UNIT" for a
                    // blank unit, and clamps a negative price to 0.0, so -5.0 is saved as 0.0.
                    // publish received the untrimmed category, brand and unit and the raw price.
                    syncer.masterProductDao.upsert(
                        MasterProductEntity(
                            barcode,
                            trimmedName,
                            category.trim(),
                            brand.trim(),
                            unit.trim().ifBlank { "UNIT" },
                            if (price < 0.0) 0.0 else price,
                            null,
                        )
                    )
                }
            }
            else -> {
                val screen = screen!!
                // collectLatest cancels an unfinished state application when a newer state
                // arrives. run stays suspended here until the flow completes or the coroutine is
                // cancelled.
                screen.viewModel.state.collectLatest { state ->
                    ProductStateLambda(
                        screen,
                        titleView!!,
                        amount,
                        scope,
                        firstText,
                        secondText,
                        detailView!!,
                        extraView!!,
                        imageView!!,
                        rootView!!,
                    )(state)
                }
            }
        }
    }
}
