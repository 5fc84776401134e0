/*
 * Backs the product screens with settings and category lists as eagerly started StateFlows, plus
 * an edit state that other classes write through mutableState. It also picks an unused product
 * name.
 */
package app.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.printer.PrinterDriver
import app.repository.CategoryRepository
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.SettingsRepository
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class ProductViewModel(val productRepository: ProductRepository, private val receiptPrinter: PrinterDriver, settingsRepository: SettingsRepository, val masterCatalogRepository: GlobalCatalogSyncer, categoryRepository: CategoryRepository) : ViewModel() {

    /**
     * Collection starts as soon as the view model is created; until settings first emit, readers
     * see a placeholder with an empty shop.
     */
    val settingsState = settingsRepository.observeSettings().stateIn(viewModelScope, SharingStarted.Eagerly, SettingsEntity(shopId = ""))
    /**
     * Combines the shop's stored categories with the non-blank categories used by products, then removes
     * duplicates and sorts. For example, [Snacks] plus product categories Tea, blank and Snacks
     * gives [Snacks, Tea]. The fixed default list shows until both sources have emitted.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState = combine(settingsRepository.observeSettings().flatMapLatest { categoryRepository.observeCategories(it?.shopId) }.map { list -> list.map { it.name } }, productRepository.observeProducts()) { dbCategories, products -> products.map { it.category }.distinct().filter { it.isNotBlank() }.let { (dbCategories + it).distinct().sorted() } }.stateIn(viewModelScope, SharingStarted.Eagerly, listOf("General", "Grocery", "Snacks", "Beverages"))
    /**
     * Left public so SaveProductSuspend can write it directly; screens observe the read-only state
     * view.
     */
    val mutableState = MutableStateFlow(ProductEditUiState())
    val state = mutableState.asStateFlow()

    /**
     * Returns name unchanged if the repository reports it free, otherwise tries "name 2" through
     * "name 99" in order. If all of those are taken, it appends the current millis mod 10000
     * without checking that result. With Tea and Tea 2 both taken, the result is Tea 3.
     */
    suspend fun findAvailableName(name: String): String {
        if (!productRepository.hasProductWithCode(name)) return name
        for (i in 2..99) {
            val candidate = "$name $i"
            if (!productRepository.hasProductWithCode(candidate)) return candidate
        }
        return "$name ${System.currentTimeMillis() % 10000}"
    }

    /**
     * Saves the product form (the edit of the product held in state, else a new product) and
     * writes the outcome into state; see SaveProductSuspend.
     */
    suspend fun saveProduct(productId: String?, name: String, sku: String, barcode: String, price: Double, costPrice: Double, stockQty: Double, unit: String, imagePath: String, category: String, brand: String, isActive: Boolean) =
        SaveProductSuspend(this, name, sku, category, brand, price, costPrice, stockQty, unit, barcode, "", imagePath, isActive)()
}
