package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import app.ui.GradientRectDrawer
import com.xiawaninstall.tool.R
import e.i.b.b.a
import e.i.b.d.b_2

class GradientRoundRectIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : a(context, attrs, defStyleAttr) {

    init {
        e.i.b.d.a.a(context, attrs, mIndicatorOptions)
    }

    fun setOrientation(orientation: Int) {
        mIndicatorOptions.u(orientation)
    }

    /**
     * Gradient runs from color_main to color_second.
     */
    val startColor =
        ResourcesCompat.getColor(context.resources, R.color.color_main, null)
    val endColor =
        ResourcesCompat.getColor(context.resources, R.color.color_second, null)

    /**
     * Rebuilds the gradient drawer from the current options before the superclass continues.
     */
    override fun d() {
        gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)
        super.d()
    }

    /**
     * Declared after the color fields because it reads them during construction.
     */
    var gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gradientDrawer.onDraw(canvas)
    }

    override fun setIndicatorOptions(options: b_2?) {
        super.setIndicatorOptions(options)
        // Replaced rather than updated, so the drawer always reflects the options just set.
        gradientDrawer =
            GradientRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measure = gradientDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Unlike CusIndicatorView, padding is not added: the measured size is the drawer's width
        // b() and height a() alone.
        setMeasuredDimension(measure.b(), measure.a())
    }
}
