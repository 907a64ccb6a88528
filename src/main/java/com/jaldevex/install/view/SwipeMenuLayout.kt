package com.jaldevex.install.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import kotlin.math.abs

/**
 * A list row: the first child is the content and the others (a delete button) sit to its right,
 * out of sight. While swiping is enabled, dragging the row left reveals them; on release the row
 * snaps open if more than half of them shows, else closed.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private var swipeEnable = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = OverScroller(context)
    private var downX = 0f
    private var downY = 0f
    private var downScrollX = 0
    private var dragging = false

    /**
     * Sum of the measured widths of every child after the first. It is 0 with a single child, so
     * the row cannot open, and it is only valid after measuring.
     */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    /**
     * Swiping is off until enabled; turning it off closes the row.
     */
    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
        // Turning swiping off mid-drag or mid-snap also stops the animation, so the row does not
        // move again.
        if (!enable) close()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        // The menu children are as tall as the content.
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(content.measuredHeight, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            // The menu children are measured against an UNSPECIFIED spec, so the row's width does
            // not bound them. A fixed layout width is still honoured.
            child.measure(getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, child.layoutParams.width), menuHeightSpec)
        }
        // Only the content's width counts, so the menu lies past the right edge until the row is
        // scrolled.
        setMeasuredDimension(
            resolveSize(content.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec),
            content.measuredHeight + paddingTop + paddingBottom
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children sit side by side, so the menu starts at the content's right edge and
            // scrollX reveals it.
            child.layout(x, paddingTop, x + child.measuredWidth, paddingTop + child.measuredHeight)
            x += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown(ev)
            MotionEvent.ACTION_MOVE -> startDragIfHorizontal(ev)
        }
        // The gesture is taken only once a drag starts, so taps and vertical moves still reach the
        // content and the menu buttons.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            // The down is handled here too, for when no child took it and it came straight to this
            // view.
            MotionEvent.ACTION_DOWN -> onDown(ev)
            MotionEvent.ACTION_MOVE -> {
                startDragIfHorizontal(ev)
                if (dragging) {
                    // Moving the finger d px left scrolls d px further, clamped to 0..menuWidth.
                    // For example, with downScrollX 0, downX 300 and x 220, scrollX becomes 80.
                    scrollTo((downScrollX + downX - ev.x).toInt().coerceIn(0, menuWidth), 0)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // With menuWidth 200, a release at scrollX 101 opens the row fully and a release
                // at 100 closes it.
                if (dragging) smoothScrollTo(if (scrollX > menuWidth / 2) menuWidth else 0)
                dragging = false
            }
        }
        // Returning true keeps the rest of the gesture coming here.
        return true
    }

    private fun onDown(ev: MotionEvent) {
        // A new touch stops a running snap, so the drag starts from where the row is now.
        scroller.abortAnimation()
        downX = ev.x
        downY = ev.y
        downScrollX = scrollX
        dragging = false
    }

    /**
     * A move past the touch slop that is more sideways than up or down starts a drag, and the
     * list above stops scrolling for it.
     */
    private fun startDragIfHorizontal(ev: MotionEvent) {
        val dx = abs(ev.x - downX)
        if (!dragging && dx > touchSlop && dx > abs(ev.y - downY)) {
            dragging = true
            // The start point is reset here, so the row does not jump by the touch slop already
            // moved.
            downX = ev.x
            downScrollX = scrollX
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun smoothScrollTo(x: Int) {
        scroller.startScroll(scrollX, 0, x - scrollX, 0)
        postInvalidateOnAnimation()
    }

    private fun close() {
        scroller.abortAnimation()
        scrollTo(0, 0)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    /**
     * A recycled row comes back closed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Closing after super keeps a reused row from showing its menu.
        close()
    }
}
