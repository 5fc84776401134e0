/*
 * UI message made of a resource id plus format arguments, empty by default.
 */
package app.pos.ui

data class Resource(
    val resId: Int,
    val args: List<Any> = emptyList()
) : UiMessage()
