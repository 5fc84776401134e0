/*
 * One business type of the onboarding catalogue: its picture, the key stored in settings
 * (businessType), and the title and description shown on its card.
 */
package app.onboarding.coroutines

data class BusinessType(
    val imageRes: Int,
    val key: String,
    val title: String,
    val description: String
)
