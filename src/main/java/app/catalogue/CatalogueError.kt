/*
 * Catalogue event carrying an error message; data class equality compares that text.
 */
package app.catalogue

data class CatalogueError(val message: String) : CatalogueEvent
