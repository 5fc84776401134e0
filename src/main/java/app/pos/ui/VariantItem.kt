/*
 * Holds a variant's id, name and price as an immutable value.
 */
package app.pos.ui

internal data class VariantItem(
    val id: String,
    val name: String,
    val price: Double,
)
