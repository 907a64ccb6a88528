package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import com.zhpan.indicator.base.BaseIndicatorView

/**
 * Banner indicator that shows the selected page as text, "2/5" for the second of five pages. Nothing
 * is drawn while there are no pages.
 */
class FigureIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    /**
     * currentPosition counts from 0, so position 1 of 5 reads "2/5".
     */
    private fun text(): String = "${mIndicatorOptions.currentPosition + 1}/${mIndicatorOptions.pageSize}"

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width fits the text at measure time. "10/10" is wider than "1/10", so it only
        // follows the page count after a new measure.
        val width = textPaint.measureText(text()).toInt() + paddingLeft + paddingRight
        // The height comes from font metrics, so it is the same for every number.
        val height = (textPaint.descent() - textPaint.ascent()).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without this check, no pages would read "1/0".
        if (mIndicatorOptions.pageSize == 0) return
        // Centred both ways: the baseline sits half the text height below the middle.
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text(), width / 2f, baseline, textPaint)
    }
}
