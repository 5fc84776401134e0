/*
 * A category sync action: insert, update or delete one category.
 */
package app.sync

sealed class CategoryAction
