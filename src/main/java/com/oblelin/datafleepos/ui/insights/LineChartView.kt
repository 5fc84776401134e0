/*
 * Draws a line chart of float values with a gradient fill under the curve, a dot on selected
 * points and, when startMillis is positive, day labels along the bottom. setData stores the list
 * and requests a redraw. onDraw scales each value between the list's min and max into the vertical
 * space and spaces the points evenly across the width. It then builds the line and fill paths and
 * draws the fill, the line, the dots and the labels in that order. The fill shader is built by
 * updateGradient on size changes, and onDraw rebuilds it when it is missing or when the date strip
 * has been switched on or off.
 */
package com.oblelin.datafleepos.ui.insights

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LineChartView constructor(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Values in drawing order; for the labels, each index is also a day offset from startMillis.
     */
    private var points = listOf<Float>()
    /**
     * Zero or less means no date labels and no extra bottom padding; a positive value adds a 20px
     * strip below the graph for labels.
     */
    private var startMillis: Long = 0L
    
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF5722")
        strokeWidth = 6f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E0E0E0")
        strokeWidth = 1f
        style = Paint.Style.STROKE
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF5722")
        style = Paint.Style.FILL
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#9E9E9E")
        textSize = 28f
        textAlign = Paint.Align.CENTER
    }
    
    private val linePath = Path()
    private val fillPath = Path()
    private val dateFormat = SimpleDateFormat("d MMM", Locale.getDefault())
    private val calendar = Calendar.getInstance()

    private var gradient: LinearGradient? = null
    /**
     * Records whether the current gradient was built with the date strip, so onDraw can tell when
     * the padding no longer matches.
     */
    private var lastHasDates = false

    /**
     * Uses the same paddings as onDraw so the gradient spans the graph area; e.g. h=200 with no
     * dates gives a gradient from y=24 to y=176. The height is clamped to at least 1 so the two
     * gradient endpoints never coincide.
     */
    fun updateGradient(h: Int) {
        val v = h.toFloat()
        val pTop = 24f
        val pBottom = 24f + (if (startMillis > 0L) 20f else 0f)
        
        val startY = pTop
        var graphHeight = v - pTop - pBottom
        if (graphHeight < 1f) graphHeight = 1f
        val endY = startY + graphHeight
        
        gradient = LinearGradient(
            0f,
            startY,
            0f,
            endY,
            Color.parseColor("#4DFF5722"),
            Color.parseColor("#00FF5722"),
            Shader.TileMode.CLAMP
        )
        lastHasDates = startMillis > 0L
        // Setting the shader here means a size change takes effect before the next draw.
        fillPaint.shader = gradient
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero height would produce no usable graph area, so the gradient is left as it was.
        if (h > 0) {
            updateGradient(h)
        }
    }

    fun setData(points: List<Float>) {
        this.points = points
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.isEmpty()) return

        val w = width.toFloat()
        val h = height.toFloat()
        
        val padding = 24f
        val bottomPadding = padding + (if (startMillis > 0L) 20f else 0f)
        val graphHeight = h - padding - bottomPadding
        val graphWidth = w - (padding * 2)

        val minItem = points.minOrNull() ?: 0f
        val maxItem = points.maxOrNull() ?: 1f
        // When all values are equal the range is forced to 1, so every point normalizes to 0 and
        // sits on the baseline instead of dividing by zero.
        val range = if (maxItem == minItem) 1f else maxItem - minItem

        // The divisor is size-1 only when that exceeds 1. For example, with width 400 and 5
        // points, graphWidth is 352 and stepX is 88, so x runs 24, 112, 200, 288, 376; a single
        // point sits at the left edge.
        val stepX = graphWidth / (if (points.size - 1 > 1) points.size - 1 else 1)

        linePath.reset()
        fillPath.reset()

        var x = padding
        
        points.forEachIndexed { index, value ->
            val normalizedY = (value - minItem) / range
            // Canvas y grows downward, so the maximum value lands at the top padding and the
            // minimum at h - bottomPadding.
            val y = h - bottomPadding - (normalizedY * graphHeight)
            
            if (index == 0) {
                linePath.moveTo(x, y)
                // The fill starts on the baseline, rises to the first point, follows the line and
                // drops back to the baseline at the last point before closing, which encloses the
                // area under the curve.
                fillPath.moveTo(x, h - bottomPadding)
                fillPath.lineTo(x, y)
            } else {
                linePath.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
            
            // Close fill path at the end
            if (index == points.size - 1) {
                fillPath.lineTo(x, h - bottomPadding)
                fillPath.close()
            }
            
            x += stepX
        }

        // Apply dynamic gradient relative to view height
        if (gradient == null || lastHasDates != (startMillis > 0L)) {
            updateGradient(h.toInt())
        }
        fillPaint.shader = gradient
        
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(linePath, linePaint)

        // Draw dots at intervals
        val dotInterval = if (points.size > 15) 5 else 1
        var dotX = padding
        points.forEachIndexed { index, value ->
            if (index % dotInterval == 0 || index == points.size - 1) {
                val normalizedY = (value - minItem) / range
                val y = h - bottomPadding - (normalizedY * graphHeight)
                canvas.drawCircle(dotX, y, 6f, dotPaint)
            }
            dotX += stepX
        }
        
        // Draw date labels if startMillis is provided
        if (startMillis > 0L && points.size > 1) {
            // The baseline sits 8px above the bottom edge, inside the 20px label strip.
            val labelY = h - 8f
            
            // Start, Middle, End
            val indices = intArrayOf(0, points.size / 2, points.size - 1)
            
            indices.forEach { index ->
                 val millis = startMillis
                 calendar.timeInMillis = millis
                 // The shared calendar is reset to startMillis on each pass, so every label is
                 // startMillis plus index days rather than an accumulated offset.
                 calendar.add(Calendar.DAY_OF_YEAR, index)
                 val dateStr = dateFormat.format(calendar.time)
                 val x = padding + (index * stepX)
                 
                 // Align text based on position
                 val align = when (index) {
                     0 -> Paint.Align.LEFT
                     points.size - 1 -> Paint.Align.RIGHT
                     else -> Paint.Align.CENTER
                 }
                 labelPaint.textAlign = align
                 
                 canvas.drawText(dateStr, x, labelY, labelPaint)
            }
        }
    }
}
