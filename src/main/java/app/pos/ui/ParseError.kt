/*
 * Carries a Throwable as one case of the VariantParseResult type.
 */
package app.pos.ui

data class ParseError(
    val error: Throwable
) : VariantParseResult()
