/*
 * Pairs a title with body text; toString prints both, labelled.
 */
package app.menu

data class MenuSummary(
    val title: String,
    val body: String
) {
    override fun toString(): String = "Summary(title=$title, body=$body)"
}
