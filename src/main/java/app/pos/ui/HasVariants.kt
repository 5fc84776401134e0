/*
 * Holds a JSONArray as a VariantParseResult data value.
 */
package app.pos.ui

import org.json.JSONArray

data class HasVariants(
    val jsonArray: JSONArray
) : VariantParseResult()
