/*
 * Wraps a single line of text as a UiMessage, shown as Raw(text=...).
 */
package app.pos.ui

data class RawTextLine(
    val text: String
) : UiMessage() {

    override fun toString() = "Raw(text=$text)"
}
