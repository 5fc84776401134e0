/*
 * One row of the sales history list: a day header or a sale under it.
 */
package app.saledetail

sealed class SalesHistoryItem
