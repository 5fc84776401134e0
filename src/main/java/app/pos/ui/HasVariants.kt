/*
 * Holds a JSONArray as a NavigationHelper data value.
 */
package app.pos.ui

import app.navigation.NavigationHelper
import org.json.JSONArray

data class HasVariants(
    val jsonArray: JSONArray
) : NavigationHelper()
