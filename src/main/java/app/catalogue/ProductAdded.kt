/*
 * Catalogue event carrying the added product's name; equality compares the name.
 */
package app.catalogue

data class ProductAdded(val productName: String) : CatalogueEvent
