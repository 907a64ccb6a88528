package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import kotlin.math.max

/**
 * ViewPager that, unless its height is fixed by the layout, is as tall as the tallest page it
 * holds. With keepMaxHeight it never gets shorter than the tallest page seen so far, so it does
 * not shrink on a short page.
 */
class AutoHeightViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var keepMaxHeight = false
    private var maxHeight = 0

    fun setKeepMaxHeight(keep: Boolean) {
        keepMaxHeight = keep
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A fixed height from the layout is kept as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The pages are measured at their own height before ViewPager measures them at its own,
        // which it would otherwise take as 0; ViewPager adds them in its first pass.
        var height = if (keepMaxHeight) maxHeight else 0
        val childWidthSpec = getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, LayoutParams.MATCH_PARENT)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An UNSPECIFIED height lets each page report its natural height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = max(height, child.measuredHeight)
        }
        // The height is stored even while keepMaxHeight is off. Turning it on later starts from
        // the last measured height.
        maxHeight = height
        // Padding is added on top, and EXACTLY makes ViewPager use this height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, MeasureSpec.EXACTLY))
    }
}
