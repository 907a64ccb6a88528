package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import e.i.b.b.a
import e.i.b.c.e_2
import e.i.b.d.b_2

class CusIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : a(context, attrs, defStyleAttr) {

    init {
        // Reads the XML attributes into mIndicatorOptions during construction, before any drawer
        // built from those options is used.
        e.i.b.d.a.a(context, attrs, mIndicatorOptions)
    }

    fun setOrientation(orientation: Int) {
        mIndicatorOptions.u(orientation)
    }

    /**
     * Rebuilds the drawer from the current options before the superclass proceeds, so it never
     * draws with stale settings.
     */
    override fun d() {
        mDrawer = e_2(mIndicatorOptions)
        super.d()
    }

    private var mDrawer = e_2(mIndicatorOptions)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val save = canvas.save()
        // Offsets by padding plus a fixed 2 px horizontally and 1 px vertically; measurement only
        // adds padding, not these extra pixels.
        canvas.translate(paddingLeft.toFloat() + 2, paddingTop.toFloat() + 1)
        mDrawer.onDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        mDrawer.b(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measure = mDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width comes from b() and height from a(), each padded, e.g. 40 + 8 + 8 = 56.
        setMeasuredDimension(measure.b() + paddingLeft + paddingRight, measure.a() + paddingTop + paddingBottom)
    }

    override fun setIndicatorOptions(options: b_2?) {
        super.setIndicatorOptions(options)
        mDrawer.c(options)
    }

}
