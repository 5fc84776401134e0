/*
 * Rows of the product list's add-on adapter: the help banner, present while banner is non-null.
 */
package app.stock

sealed class ListItem {
    data class BannerState(val banner: String?) : ListItem()
}
