/*
 * The name ProductEditFragment gives the product draft store (app.storage.ProductDraftStore, which
 * the DI graph builds and injects).
 */
package preferences

typealias ProductDraftPreferences = app.storage.ProductDraftStore
