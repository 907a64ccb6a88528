/*
 * A page indicator drawn by GradientRectDrawer with a gradient from color_main to color_second.
 * The drawer is rebuilt from mIndicatorOptions whenever notifyDataChanged or setIndicatorOptions
 * runs, so it always reflects the current options. Measuring is taken from the drawer alone, and
 * drawing happens at the canvas origin with no padding offset.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import app.ui.GradientRectDrawer
import com.xiawaninstall.tool.R
import com.zhpan.indicator.base.BaseIndicatorView
import com.zhpan.indicator.option.AttrsController
import com.zhpan.indicator.option.IndicatorOptions

class GradientRoundRectIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    init {
        AttrsController.initAttrs(context, attrs, mIndicatorOptions)
    }

    fun setOrientation(orientation: Int) {
        mIndicatorOptions.setOrientation(orientation)
    }

    /**
     * Both colors are resolved once at construction and declared before gradientDrawer, so they
     * are already set when its initializer runs.
     */
    val startColor =
        ResourcesCompat.getColor(context.resources, R.color.color_main, null)
    val endColor =
        ResourcesCompat.getColor(context.resources, R.color.color_second, null)

    override fun notifyDataChanged() {
        gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)
        super.notifyDataChanged()
    }

    var gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gradientDrawer.onDraw(canvas)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        // Built after super.setIndicatorOptions returns, from mIndicatorOptions as it stands at
        // that point.
        gradientDrawer =
            GradientRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size super sets here is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measure = gradientDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Unlike CusIndicatorView, padding is not added: the measured size is the drawer's width
        // measureWidth and height measureHeight alone.
        setMeasuredDimension(measure.measureWidth, measure.measureHeight)
    }
}
