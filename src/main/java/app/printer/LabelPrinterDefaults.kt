/*
 * The default for sending product labels as a TSPL job with gap sensing, used while the shop has
 * never set the product_label_tspl_gap_mode flag.
 */
package app.printer

import java.util.Locale

/**
 * True when the printer's name marks it as a label printer (it mentions TSPL, TSC or "label"),
 * since those take the TSPL job that wrapTsplCommand builds; receipt printers default to false.
 */
fun defaultProductLabelTsplGapMode(printerName: String): Boolean {
    val name = printerName.lowercase(Locale.ROOT)
    return listOf("tspl", "tsc", "label").any { it in name }
}
