/*
 * A one-off message of the catalogue screen, shown as a toast: an error or a success.
 */
package app.catalogue

sealed interface CatalogueEffect {
    data class ShowError(val message: String) : CatalogueEffect
    data class ShowSuccess(val message: String) : CatalogueEffect
}
