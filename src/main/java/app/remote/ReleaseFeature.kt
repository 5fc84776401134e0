/*
 * Immutable value holder of four strings: title, description, icon and color.
 */
package app.remote

data class ReleaseFeature(
    val title: String,
    val description: String,
    val icon: String,
    val color: String
)
