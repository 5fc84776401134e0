/*
 * One order mode of the onboarding catalogue: the key stored in settings (orderMode), the card's
 * title, description and use-case tags, and its colours (hex strings) and icon.
 */
package app.onboarding.coroutines

data class OrderMode(
    val key: String,
    val title: String,
    val description: String,
    val useCases: List<String>,
    val bgColor: String,
    val accentColor: String,
    val iconRes: Int
)
