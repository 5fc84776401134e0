/*
 * Stand-in for MPAndroidChart's ValueFormatter (not served by the registries here): turns an axis
 * position into its label. Subclasses override getFormattedValue.
 */
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
