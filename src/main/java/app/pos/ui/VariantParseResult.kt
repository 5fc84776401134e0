/*
 * What reading a product's variants JSON gives: HasVariants (a non-empty array), ParseError (the
 * JSON could not be read) or NoVariants.
 */
package app.pos.ui

sealed class VariantParseResult

object NoVariants : VariantParseResult()
