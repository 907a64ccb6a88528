/*
 * A HorizontalScrollView that, during a drag, lets its parent intercept touches again whenever its
 * content is scrolled to either end. Lifting or cancelling the touch does the same. It only ever
 * clears the disallow-intercept request and never sets it.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class NotInterceptInEndHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Example: a last child whose right edge is at 1200 in a view 400 wide is at the end only when
     * scrollX is exactly 800.
     */
    private fun isAtEdge() = scrollX == 0 || getChildAt(childCount - 1).right == scrollX + width

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isAtEdge()) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The request is cleared before the superclass handles the event.
        return super.onTouchEvent(ev)
    }
}
