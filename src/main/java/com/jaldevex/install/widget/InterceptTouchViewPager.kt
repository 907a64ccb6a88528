/*
 * A ViewPager whose swiping stays off until scrollable is set true. While it is false, every touch
 * and hover hook returns false, so events go on to children or back to parents.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InterceptTouchViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * False by default, so a pager inflated from XML cannot be swiped until code enables it.
     */
    var scrollable = false

    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        if (!scrollable) {
            return false
        }
        return super.onInterceptHoverEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!scrollable) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false declines the gesture, so the pager never scrolls from touch.
        if (!scrollable) {
            return false
        }
        return super.onTouchEvent(ev)
    }
}
