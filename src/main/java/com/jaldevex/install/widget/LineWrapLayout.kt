package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out left to right and starts a new line when the next child, with its
 * margins, does not fit in the width left.
 */
class LineWrapLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The same helpers measure and place LineWrapRadioGroup.
        val size = measureLines(this, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size[0], size[1])
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed relative to this view, so only its own width r - l matters.
        placeLines(this, r - l, true)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    /**
     * Other params fail this check and are turned into this class, which measureLines needs as
     * margin params.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    class LayoutParams : MarginLayoutParams {
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        /**
         * From other params only the width and height are taken, and the margins start at 0.
         */
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }
}

/**
 * Measures the children of [group], whose layout params must be margin ones, and returns the
 * group's measured width and height.
 */
internal fun measureLines(group: ViewGroup, widthMeasureSpec: Int, heightMeasureSpec: Int): IntArray {
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        // GONE children are not measured and take no space on any line.
        if (child.visibility == View.GONE) continue
        // Any params that are not margin params throw ClassCastException here.
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        // Each child is measured against the full width less padding and its margins, not the
        // width left on its line.
        child.measure(
            ViewGroup.getChildMeasureSpec(widthMeasureSpec, group.paddingLeft + group.paddingRight + lp.leftMargin + lp.rightMargin, lp.width),
            ViewGroup.getChildMeasureSpec(heightMeasureSpec, group.paddingTop + group.paddingBottom + lp.topMargin + lp.bottomMargin, lp.height)
        )
    }
    // An UNSPECIFIED width leaves no limit, so all children go on one line.
    val width = if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
    else View.MeasureSpec.getSize(widthMeasureSpec)
    // This is a dry run that only gets the size; nothing is laid out.
    val used = placeLines(group, width, false)
    // Under AT_MOST 300, a used width of 250 gives 250 and 400 gives 300.
    return intArrayOf(View.resolveSize(used[0], widthMeasureSpec), View.resolveSize(used[1], heightMeasureSpec))
}

/**
 * Places the measured children of [group] in lines no wider than [width] less padding; a line is
 * as tall as its tallest child with margins. Lays them out if [layout]; returns the width and
 * height they take, padding included.
 */
internal fun placeLines(group: ViewGroup, width: Int, layout: Boolean): IntArray {
    val right = width - group.paddingRight
    var x = group.paddingLeft
    var y = group.paddingTop
    var lineHeight = 0
    var usedRight = x
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        if (child.visibility == View.GONE) continue
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val childWidth = lp.leftMargin + child.measuredWidth + lp.rightMargin
        // A child wider than a whole line still gets a line of its own.
        if (x + childWidth > right && x > group.paddingLeft) {
            x = group.paddingLeft
            // The next line starts below the tallest child of the line before it.
            y += lineHeight
            lineHeight = 0
        }
        if (layout) {
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        x += childWidth
        // The result is the right edge of the widest line, not of the last one.
        usedRight = max(usedRight, x)
        lineHeight = max(lineHeight, lp.topMargin + child.measuredHeight + lp.bottomMargin)
    }
    // With no visible child, only the padding is returned. Lines of 40 and 30 with 8 padding top
    // and bottom give 86.
    return intArrayOf(usedRight + group.paddingRight, y + lineHeight + group.paddingBottom)
}
