/*
 * Draws a pie from the list given to setData. Each draw sums the slice values, centres the largest
 * square that fits inside the padding, and sweeps one filled wedge per slice in list order,
 * starting from the top. No wedges are drawn before data is set, or while the total is zero or
 * less.
 */
package com.galtatra.lehuijiayou.module.me.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A pie chart: one arc per slice, from the top clockwise, each sweeping its share of the total
 * value, in the slice's colour.
 */
class PieChart : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private var data: List<PieData>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setData(data: List<PieData>, type: Int) {
        this.data = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val list = data ?: return
        val total = list.sumOf { it.value.toDouble() }.toFloat()
        // Guards the division below, since a zero total would make every sweep infinite or NaN.
        if (total <= 0f) return
        // For example, a 400x300 view with no padding gives size 300, left 50 and top 0.
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        rect.set(left, top, left + size, top + size)
        var start = -90f
        for (slice in list) {
            // Values 25 and 75 give sweeps of 90 and 270, so the second wedge starts at 0, the
            // three o'clock position.
            val sweep = slice.value / total * 360f
            paint.color = slice.color
            canvas.drawArc(rect, start, sweep, true, paint)
            start += sweep
        }
    }
}
