/*
 * The photo steps of the product edit screen that ProductEditResultHandler runs when a launcher
 * returns: opening the crop editor on a captured or picked image, reading the product name off a
 * cropped front photo, reading the barcode off a cropped label photo, and importing a product file
 * picked with the import button. Reading runs ML Kit through the fragment (detectBarcode,
 * recognizeText); a failed read only shows the photo-fill failure toast.
 */
package app.stock

import android.content.Context
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import app.pos.ui.FragmentAction
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import java.io.File
import kotlin.jvm.internal.Ref

/** Crops source into a new product image file for purpose; the result comes back to the crop launcher. */
internal fun openImageEditor(fragment: ProductEditFragment, purpose: PhotoPurpose, source: Uri, editFile: Ref.ObjectRef<File?>) {
    FragmentAction(1, editFile, fragment, purpose, source).invoke()
}

/** A picked gallery image is cropped for the purpose currently pending on the fragment. */
internal fun openImageEditor(fragment: ProductEditFragment, source: Uri, editFile: Ref.ObjectRef<File?>) {
    openImageEditor(fragment, fragment.photoPurpose, source, editFile)
}

/** Front photo: the first non-blank line read off the crop fills a blank product name. */
internal suspend fun runOcrOnCrop(fragment: ProductEditFragment, cropped: Uri, purpose: PhotoPurpose, file: File) {
    val name = runCatching {
        val texts = fragment.recognizeText(fragment.decodeScaledBitmap(cropped))
        texts.asSequence().flatMap { it.lineSequence() }.map { it.trim() }.firstOrNull { it.isNotBlank() }
    }.getOrNull()
    val nameField = fragment.view?.findViewById<EditText>(R.id.input_product_name) ?: return
    if (name == null) {
        Toast.makeText(fragment.requireContext(), R.string.photo_fill_failed, Toast.LENGTH_SHORT).show()
    } else if (nameField.text.isNullOrBlank()) {
        nameField.setText(name)
    }
}

/** Label photo: a barcode read off the crop fills a blank barcode field, whose watcher then looks it up. */
internal suspend fun applyCroppedPhoto(fragment: ProductEditFragment, cropped: Uri, purpose: PhotoPurpose) {
    val code = runCatching { fragment.detectBarcode(fragment.decodeScaledBitmap(cropped)) }.getOrNull()
    val barcodeField = fragment.view?.findViewById<EditText>(R.id.input_product_barcode) ?: return
    if (code == null) {
        Toast.makeText(fragment.requireContext(), R.string.photo_fill_failed, Toast.LENGTH_SHORT).show()
    } else if (barcodeField.text.isNullOrBlank()) {
        barcodeField.setText(code)
    }
}

/** The import button's file: products read from a CSV document into the shop. */
internal suspend fun importProductImage(context: Context, uri: Uri, viewModel: ProductViewModel) {
    CsvProductImporter(context, uri, viewModel).importCsv()
}
