/*
 * A page indicator that hands measuring, layout and drawing to a DrawerProxy built from
 * mIndicatorOptions, and adds the view's padding around the drawn shape. notifyDataChanged builds
 * a fresh proxy so option changes take effect. setIndicatorOptions instead passes the new options
 * to the existing proxy. onLayout does not call super, so only the drawer lays out.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.zhpan.indicator.base.BaseIndicatorView
import com.zhpan.indicator.drawer.DrawerProxy
import com.zhpan.indicator.option.AttrsController
import com.zhpan.indicator.option.IndicatorOptions

class CusIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    init {
        // XML attributes are applied to mIndicatorOptions here, before mDrawer's initializer below
        // runs, since Kotlin runs initializers in declaration order.
        AttrsController.initAttrs(context, attrs, mIndicatorOptions)
    }

    fun setOrientation(orientation: Int) {
        mIndicatorOptions.setOrientation(orientation)
    }

    override fun notifyDataChanged() {
        mDrawer = DrawerProxy(mIndicatorOptions)
        super.notifyDataChanged()
    }

    private var mDrawer = DrawerProxy(mIndicatorOptions)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val save = canvas.save()
        // Shifts the drawing by the padding plus 2 px across and 1 px down; restoreToCount undoes
        // the shift for later drawing.
        canvas.translate(paddingLeft.toFloat() + 2, paddingTop.toFloat() + 1)
        mDrawer.onDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        mDrawer.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measure = mDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width comes from measureWidth and height from measureHeight, each padded, e.g. 40 + 8 + 8 = 56.
        setMeasuredDimension(measure.measureWidth + paddingLeft + paddingRight, measure.measureHeight + paddingTop + paddingBottom)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        mDrawer.setIndicatorOptions(options)
    }

}
