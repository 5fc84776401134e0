/*
 * Stand-ins for MPAndroidChart's entries, data sets and chart data (not served by the registries
 * here): the values and styling the app's report charts set, read by the charts in charts/ when
 * they draw.
 */
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.utils.Utils

open class Entry(val x: Float, val y: Float)

class PieEntry(value: Float) : Entry(0f, value) {
    var label: String? = null
    val value: Float get() = y
}

abstract class DataSet<T : Entry>(val entries: List<T>, val label: String) {
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    var valueTextSize: Float = Utils.convertDpToPixel(17f)
        set(value) {
            field = Utils.convertDpToPixel(value)
        }
    var isDrawValuesEnabled: Boolean = true
        private set

    var color: Int
        get() = colors.firstOrNull() ?: Color.BLACK
        set(value) {
            colors = listOf(value)
        }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    /** The colour of entry [index]; the list repeats when it is shorter than the entries. */
    fun getColor(index: Int): Int = colors[index % colors.size]
}

class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    var lineWidth: Float = Utils.convertDpToPixel(2.5f)
        set(value) {
            field = Utils.convertDpToPixel(value.coerceIn(0f, 10f))
        }
    var circleRadius: Float = Utils.convertDpToPixel(8f)
        set(value) {
            if (value >= 1f) field = Utils.convertDpToPixel(value)
        }
    var circleColors: MutableList<Int> = mutableListOf(Color.rgb(140, 234, 255))
    var fillColor: Int = Color.rgb(140, 234, 255)
    var fillAlpha: Int = 85
    var isDrawFilledEnabled: Boolean = false
        private set

    fun setCircleColor(color: Int) {
        circleColors = mutableListOf(color)
    }

    fun setDrawFilled(filled: Boolean) {
        isDrawFilledEnabled = filled
    }
}

class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label) {
    var sliceSpace: Float = 0f
        set(value) {
            field = Utils.convertDpToPixel(value.coerceIn(0f, 20f))
        }
}

open class ChartData<T : DataSet<*>>(val dataSet: T)

class LineData(dataSet: LineDataSet) : ChartData<LineDataSet>(dataSet)

class PieData(dataSet: PieDataSet) : ChartData<PieDataSet>(dataSet)
