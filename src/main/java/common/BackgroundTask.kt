/*
 * Background jobs of the product edit screen, chosen by kind. Kind 23 downloads a catalogue image
 * from its URL into the app's product_images folder (the caller runs it on the IO dispatcher) and
 * shows it as the product photo unless the user has picked one meanwhile. Any other kind (26)
 * loads the product being edited into the edit view model's state, from which the form is filled.
 */
package common

import android.widget.ImageView
import app.stock.ProductViewModel
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.ProductUtils
import java.net.URL
import kotlin.coroutines.Continuation

class BackgroundTask private constructor(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
    private val extra: Any?,
) : suspend (CoroutineScope) -> Unit {

    constructor(imageUrl: String, fragment: ProductEditFragment, imageView: ImageView, completion: Continuation<*>?, kind: Int) :
        this(kind, fragment, imageUrl, imageView)

    constructor(kind: Int, completion: Continuation<*>?, viewModel: ProductViewModel, productId: String) :
        this(kind, viewModel, productId, null)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            23 -> {
                val fragment = target as ProductEditFragment
                val imageView = extra as ImageView
                val file = fragment.createImageFile()
                // A failed download leaves no file behind and the photo unchanged.
                val downloaded = runCatching {
                    URL(payload as String).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                }.isSuccess
                withContext(Dispatchers.Main) {
                    if (downloaded && fragment.isAdded && fragment.currentImagePath.isBlank()) {
                        fragment.currentImagePath = file.absolutePath
                        ProductUtils.loadImage(imageView, file.absolutePath, false)
                    } else {
                        file.delete()
                    }
                }
            }
            else -> {
                val viewModel = target as ProductViewModel
                val product = viewModel.productRepository.getProduct(payload as String)
                viewModel.mutableState.value = viewModel.mutableState.value.copy(product = product)
            }
        }
    }
}
