/*
 * Catalogue event carrying an error message; data class equality compares that text.
 */
package app.catalogue

data class Error(val message: String) : CatalogueEvent
