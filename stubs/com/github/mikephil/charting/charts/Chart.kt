/*
 * Stand-in for MPAndroidChart's chart base class (com.github.PhilJay:MPAndroidChart, not served by
 * the registries here): a View that holds the chart data, description and legend, draws a
 * "no data" text while it holds none, and leaves drawing the data to LineChart and PieChart.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.utils.Utils

abstract class Chart<T : ChartData<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {
    var data: T? = null
        set(value) {
            field = value
            invalidate()
        }
    val description = Description()
    val legend = Legend()

    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = Utils.convertDpToPixel(10f)
    }

    /** Drops the data; the chart shows its "no data" text until new data is set. */
    fun clear() {
        data = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = data
        if (current == null || current.dataSet.entries.isEmpty()) {
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("No chart data available.", width / 2f, height / 2f, textPaint)
            return
        }
        drawData(canvas, current)
    }

    protected abstract fun drawData(canvas: Canvas, data: T)
}
