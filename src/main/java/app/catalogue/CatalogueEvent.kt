/*
 * One-off results of a catalogue action, sent on ProductSearchViewModel.mutableEvents: a product
 * added to the store (ProductAdded) or a failure (CatalogueError).
 */
package app.catalogue

sealed interface CatalogueEvent
