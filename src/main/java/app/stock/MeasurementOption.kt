/*
 * One entry of the product form's unit dropdown: the stored unit code ("UNIT", "KG") and the label
 * shown for it.
 */
package app.stock

data class MeasurementOption(val code: String, val label: String)
