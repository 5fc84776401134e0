/*
 * What a tap in the product screens asks for: edit a store product, edit a global catalogue
 * product before adding it, or add a new product for a scanned barcode.
 */
package app.stock

sealed class ProductAction
