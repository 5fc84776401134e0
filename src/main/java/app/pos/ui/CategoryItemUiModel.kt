/*
 * Display data for one category. Image, colour and icon are optional, and isAllFilter defaults to
 * false.
 */
package app.pos.ui

data class CategoryItemUiModel(
    val id: String,
    val name: String,
    val displayName: String,
    val imageUrl: String? = null,
    val localImagePath: String? = null,
    val colorHex: String? = null,
    val iconName: String? = null,
    val isAllFilter: Boolean = false
)
