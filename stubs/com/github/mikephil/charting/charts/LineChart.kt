/*
 * Stand-in for MPAndroidChart's LineChart (not served by the registries here): draws the data
 * set's points joined by straight lines inside the view, with an optional fill below the line,
 * circles on the points, the left axis' grid lines and values, and the x axis labels from its
 * value formatter.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.utils.Utils

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : Chart<LineData>(context, attrs, defStyle) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gridPaint = Paint().apply { strokeWidth = 1f }

    override fun drawData(canvas: Canvas, data: LineData) {
        val set = data.dataSet
        val entries = set.entries.sortedBy { it.x }
        val minX = entries.first().x
        val maxX = entries.last().x
        val minY = minOf(0f, entries.minOf { it.y })
        val maxY = entries.maxOf { it.y }.let { if (it == minY) minY + 1f else it }

        val pad = Utils.convertDpToPixel(8f)
        val left = pad + if (axisLeft.isEnabled) Utils.convertDpToPixel(36f) else 0f
        val right = width - pad - if (axisRight.isEnabled) Utils.convertDpToPixel(36f) else 0f
        val top = pad
        val bottom = height - pad - if (xAxis.isEnabled) Utils.convertDpToPixel(16f) else 0f
        fun px(x: Float) = if (maxX == minX) (left + right) / 2f else left + (x - minX) / (maxX - minX) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / (maxY - minY) * (bottom - top)

        // Left axis: four horizontal grid lines with their values.
        textPaint.textAlign = Paint.Align.RIGHT
        for (step in 0..4) {
            val value = minY + (maxY - minY) * step / 4f
            val y = py(value)
            if (axisLeft.isDrawGridLinesEnabled) {
                gridPaint.color = axisLeft.gridColor
                canvas.drawLine(left, y, right, y, gridPaint)
            }
            if (axisLeft.isEnabled) {
                canvas.drawText(axisLeft.valueFormatter?.getFormattedValue(value) ?: "%.0f".format(value), left - pad / 2f, y, textPaint)
            }
        }
        // X axis: one label (and optional grid line) for each entry's position.
        textPaint.textAlign = Paint.Align.CENTER
        val labelY = if (xAxis.position == XAxis.XAxisPosition.TOP) top + textPaint.textSize else height - pad
        for (entry in entries) {
            val x = px(entry.x)
            if (xAxis.isDrawGridLinesEnabled) {
                gridPaint.color = xAxis.gridColor
                canvas.drawLine(x, top, x, bottom, gridPaint)
            }
            if (xAxis.isEnabled) {
                canvas.drawText(xAxis.valueFormatter?.getFormattedValue(entry.x) ?: "%.0f".format(entry.x), x, labelY, textPaint)
            }
        }

        val line = Path()
        entries.forEachIndexed { i, e -> if (i == 0) line.moveTo(px(e.x), py(e.y)) else line.lineTo(px(e.x), py(e.y)) }
        if (set.isDrawFilledEnabled) {
            val fill = Path(line)
            fill.lineTo(px(entries.last().x), py(minY))
            fill.lineTo(px(entries.first().x), py(minY))
            fill.close()
            fillPaint.color = set.fillColor
            fillPaint.alpha = set.fillAlpha
            canvas.drawPath(fill, fillPaint)
        }
        linePaint.color = set.color
        linePaint.strokeWidth = set.lineWidth
        canvas.drawPath(line, linePaint)
        entries.forEachIndexed { i, e ->
            fillPaint.color = set.circleColors[i % set.circleColors.size]
            canvas.drawCircle(px(e.x), py(e.y), set.circleRadius, fillPaint)
        }
        if (set.isDrawValuesEnabled && set.valueTextSize > 0f) {
            textPaint.textSize = set.valueTextSize
            entries.forEach { canvas.drawText("%.0f".format(it.y), px(it.x), py(it.y) - set.circleRadius - 2f, textPaint) }
            textPaint.textSize = Utils.convertDpToPixel(10f)
        }
    }
}
