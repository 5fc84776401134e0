/*
 * Stand-in for MPAndroidChart's PieChart (not served by the registries here): draws one ring
 * slice per entry, sized by its share of the total and coloured from the data set, around a hole
 * of holeRadius percent, with a translucent band out to transparentCircleRadius percent.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.data.PieData

class PieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : Chart<PieData>(context, attrs, defStyle) {
    var holeRadius: Float = 50f
    var transparentCircleRadius: Float = 55f
    var isDrawEntryLabelsEnabled: Boolean = true
        private set
    private var holeColor: Int = Color.WHITE

    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    fun setHoleColor(color: Int) {
        holeColor = color
    }

    fun setDrawEntryLabels(enabled: Boolean) {
        isDrawEntryLabelsEnabled = enabled
    }

    override fun drawData(canvas: Canvas, data: PieData) {
        val set = data.dataSet
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val radius = minOf(width, height) / 2f * 0.9f
        val cx = width / 2f
        val cy = height / 2f
        val inner = radius * holeRadius / 100f
        // Each slice is an arc of a ring whose width runs from the hole to the outer radius.
        val mid = (radius + inner) / 2f
        slicePaint.strokeWidth = radius - inner
        val oval = RectF(cx - mid, cy - mid, cx + mid, cy + mid)
        val gapDegrees = if (set.sliceSpace > 0f) Math.toDegrees((set.sliceSpace / mid).toDouble()).toFloat() else 0f
        var start = -90f
        set.entries.forEachIndexed { i, entry ->
            val sweep = entry.value / total * 360f
            slicePaint.color = set.getColor(i)
            canvas.drawArc(oval, start + gapDegrees / 2f, (sweep - gapDegrees).coerceAtLeast(0.5f), false, slicePaint)
            if (isDrawEntryLabelsEnabled && !entry.label.isNullOrEmpty()) {
                val angle = Math.toRadians((start + sweep / 2f).toDouble())
                textPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(entry.label!!, cx + (mid * Math.cos(angle)).toFloat(), cy + (mid * Math.sin(angle)).toFloat(), textPaint)
            }
            start += sweep
        }
        val band = radius * transparentCircleRadius / 100f
        if (band > inner) {
            slicePaint.color = Color.argb(100, 255, 255, 255)
            slicePaint.strokeWidth = band - inner
            canvas.drawCircle(cx, cy, (band + inner) / 2f, slicePaint)
        }
        if (Color.alpha(holeColor) != 0) {
            holePaint.color = holeColor
            canvas.drawCircle(cx, cy, inner, holePaint)
        }
    }
}
