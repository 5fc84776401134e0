/*
 * Lambdas that escape values as CSV fields through AppHelpers, plus one that picks a product's
 * name.
 */
package app.repository

import app.helpers.AppHelpers
import com.oblelin.datafleepos.data.local.entity.ProductEntity

object FieldMapper {
    // Field formatters used when writing CSV rows
    val keyNormalizer = { it: Any -> AppHelpers.escapeCsvField(it.toString()) }
    /**
     * A null value becomes the text "null" before escaping.
     */
    val valueNormalizer = { it: Any? -> AppHelpers.escapeCsvField(it.toString()) }
    val itemFieldSelector = { it: ProductEntity -> it.name }
}
