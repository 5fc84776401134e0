/*
 * Holds a title split into a primary part and an optional secondary part.
 */
package app.printer

data class TitleSplit(val primary: String, val secondary: String?)
