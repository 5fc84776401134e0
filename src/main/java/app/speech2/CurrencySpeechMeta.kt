package app.speech2

/**
 * Spoken unit names for a currency; [minorScale] is the number of minor units in one major unit.
 */
internal data class CurrencySpeechMeta(
    val majorSingular: String,
    val majorPlural: String,
    val minorSingular: String,
    val minorPlural: String,
    val minorScale: Int
)
