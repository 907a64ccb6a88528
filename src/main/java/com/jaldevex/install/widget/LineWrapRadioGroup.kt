package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * RadioGroup whose buttons run left to right and wrap onto new lines, as in [LineWrapLayout].
 */
class LineWrapRadioGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // RadioGroup's params are LinearLayout ones, which carry margins as measureLines needs.
        val size = measureLines(this, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size[0], size[1])
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeLines(this, r - l, true)
    }

    /**
     * With false, taps on the buttons no longer check them.
     */
    fun setChildClickable(clickable: Boolean) {
        for (i in 0 until childCount) {
            // Only the buttons present now are affected; buttons added later keep their own
            // clickability.
            getChildAt(i).isClickable = clickable
        }
    }
}
