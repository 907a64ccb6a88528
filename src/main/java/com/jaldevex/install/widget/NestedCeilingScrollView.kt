/*
 * Extends NestedScrollView so that a scroll or fling from a nested child is split between this
 * view, a designated coordination child and this view's own nested-scroll parent. Private state
 * and methods of NestedScrollView are looked up by name, so this class updates the same helpers,
 * scroller and consumed arrays the superclass uses. Nested-scroll callbacks are answered only for
 * the target recorded in onStartNestedScroll. On a downward pre-scroll, this view first scrolls
 * the target up to its own top edge. Leftover scroll goes through handleNestedScroll, and leftover
 * fling in computeScroll is passed to the coordination child. Positions are compared with
 * selfLocation, which only onLayout refreshes.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.OverScroller
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import e.a.a.launcher.ReflectUtils
import androidx.core.view.NestedScrollingChild
import com.xiawaninstall.tool.R
import java.lang.ref.WeakReference

@Suppress("UNUSED")
class NestedCeilingScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Stays ID_NULL unless the coordinationChild attribute is set. The lookups in
     * scrollCoordinationChild are asserted non-null, so the layout must contain this id whenever
     * downward leftover scroll reaches that method.
     */
    private var coordinationChildId = ResourcesCompat.ID_NULL

    /**
     * Replaced at each onStartNestedScroll. Every onNestedPreScroll and onNestedScroll call from
     * any other view returns without scrolling.
     */
    var targetView: WeakReference<View>? = null

    private val parentHelper = NestedScrollView::class.java.getDeclaredField("mParentHelper")
        .apply { isAccessible = true }[this] as NestedScrollingParentHelper

    /**
     * The superclass's child helper, used to pass leftover scroll up to this view's own
     * nested-scroll parent.
     */
    private val childHelper = NestedScrollView::class.java.getDeclaredField("mChildHelper")
        .apply { isAccessible = true }[this] as NestedScrollingChildHelper

    private val scroller = ReflectUtils.getFieldValue<NestedScrollView, OverScroller>(NestedScrollView::class.java, this, "mScroller")

    private val lastScrollerYField = NestedScrollView::class.java.getDeclaredField("mLastScrollerY").apply {
        isAccessible = true
    }

    /**
     * Reads and writes the superclass field directly, so each fling frame's delta is measured from
     * the same stored position the superclass uses.
     */
    private var lastScrollerY: Int
        set(value) = lastScrollerYField.setInt(this, value)
        get() = lastScrollerYField[this] as Int

    /**
     * The superclass's own array, shared with it. Each use in computeScroll zeroes index 1 before
     * dispatching.
     */
    private val scrollConsumed = NestedScrollView::class.java.getDeclaredField("mScrollConsumed").apply {
        isAccessible = true
    }[this].run { this as IntArray }

    private val scrollOffset = ReflectUtils.getFieldValue<NestedScrollView, IntArray>(NestedScrollView::class.java, this, "mScrollOffset")

    private val scrollRangeMethod = ReflectUtils.findMethod(NestedScrollView::class.java, "getScrollRange")!!

    private val overScrollByCompatMethod = ReflectUtils.findMethod(NestedScrollView::class.java, "overScrollByCompat",
        Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java,
        Int::class.java, Boolean::class.java)!!

    private val abortAnimatedScrollMethod = ReflectUtils.findMethod(NestedScrollView::class.java, "abortAnimatedScroll")!!

    /**
     * Read again on every access rather than cached at construction.
     */
    private val edgeGlowTop: EdgeEffect
        get() = ReflectUtils.getFieldValue<NestedScrollView, EdgeEffect>(NestedScrollView::class.java, this, "mEdgeGlowTop")

    private val ensureGlowsMethod = ReflectUtils.findMethod(NestedScrollView::class.java, "ensureGlows")!!

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NestedCeilingScrollView)
        coordinationChildId = ta.getResourceId(R.styleable.NestedCeilingScrollView_coordinationChild, coordinationChildId)
        ta.recycle()
    }

    private val screenLocation = IntArray(2)
    /**
     * Screen position of this view, updated only in onLayout. If the view moves without a new
     * layout, every offset is measured against the old position.
     */
    private val selfLocation = IntArray(2)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        getLocationOnScreen(selfLocation)
    }

    /**
     * Reports the axes held by the superclass's parent helper.
     */
    override fun getNestedScrollAxes(): Int = parentHelper.nestedScrollAxes

    /**
     * Splits a downward dy between this view and the coordination child, depending on the gap
     * between the child's top and this view's top. It returns how much of dy was used. Example: dy
     * = 30, gap = 20 gives this view 20 and the child 10, and the result is 30 minus whatever the
     * child could not take.
     */
    private fun scrollCoordinationChild(dy: Int): Int {
        val child = findViewById<View>(coordinationChildId)!!
        child.getLocationOnScreen(screenLocation)
        // distance between the coordination child's top and this view's top
        val selfOffset = screenLocation[1] - selfLocation[1]
        var remaining = 0
        when {
            // The child's top is at or above this view's top (offset 0 or less), or at or below
            // its bottom edge.
            selfOffset !in 1..(height - 1) -> {
                if (selfOffset <= 0) {
                    // The child is already at the top, so it scrolls first and this view takes
                    // what is left. A left value of 0 or less is recorded as remaining.
                    val left = dy - scrollNestedChild(child, dy)
                    if (left > 0) {
                        scrollBy(0, left)
                    } else {
                        remaining = left
                    }
                } else {
                    // The child starts at or below the bottom edge, so none of dy is used.
                    remaining = dy
                }
            }
            // All of dy fits inside the gap, so only this view moves.
            dy <= selfOffset -> {
                scrollBy(0, dy)
            }
            else -> {
                scrollBy(0, selfOffset)
                // Example: dy = 50, offset = 20. This view scrolls 20 and the child is offered 30.
                // If the child takes 30, remaining is 0 and the method returns 50.
                remaining = dy - selfOffset - scrollNestedChild(child, dy - selfOffset)
            }
        }
        return dy - remaining
    }

    /**
     * Returns how much of dy the child took. The result is 0 unless the child is also a NestedScrollingChild and a
     * ViewGroup with at least one child, and for any other type.
     */
    private fun scrollNestedChild(child: View, dy: Int): Int {
        return if (child !is NestedScrollingChild || child !is ViewGroup || child.childCount == 0) {
            0
        } else {
            var consumed = 0
            when (child) {
                is NestedScrollView -> {
                    val firstChild = child.getChildAt(0)
                    // Scroll range is the content height minus the viewport height. Example:
                    // content 1000, viewport 400, scrollY 550 gives a range of 600, so a dy of 100
                    // is capped at 50.
                    val childScrollRange = firstChild.height - child.height
                    if (child.scrollY < childScrollRange) {
                        consumed = dy.coerceAtMost(childScrollRange - child.scrollY)
                        child.scrollBy(0, consumed)
                    }
                }
                is RecyclerView -> {
                    // A RecyclerView is credited with the whole dy, whatever distance it actually
                    // moves.
                    consumed = dy
                    child.scrollBy(0, consumed)
                }
            }
            consumed
        }
    }

    /**
     * This view scrolls first, and its share is measured as the change in scrollY. Downward
     * leftover then goes to the coordination child. Whatever is still left is dispatched to this
     * view's parent, and each share is added to consumed[1] when a consumed array is given.
     */
    private fun handleNestedScroll(target: View, dyUnconsumed: Int, type: Int, consumed: IntArray?) {
        val oldScrollY = scrollY
        scrollBy(0, dyUnconsumed)
        val myConsumed = scrollY - oldScrollY
        consumed?.run {
            this[1] += myConsumed
        }
        // Shadows the scrollY property and holds the total consumed here, which is reported as
        // dyConsumed in the dispatch below.
        var scrollY = myConsumed
        var dy = dyUnconsumed - myConsumed
        // Skipped when the coordination child itself is the target, so its own leftover is not
        // sent back into it.
        if (dy > 0 && target.id != coordinationChildId) {
            val consumedScroll = scrollCoordinationChild(dy)
            dy -= consumedScroll
            scrollY += consumedScroll
            consumed?.run {
                this[1] += consumedScroll
            }
        }
        childHelper.dispatchNestedScroll(0, scrollY, 0, dy, null, type, consumed)
    }

    /**
     * Runs once per animation frame while the fling scroller is active. The step since the last
     * frame is offered to the parent, then scrolled here within the scroll range, then offered to
     * the parent again. An upward remainder feeds the top edge glow, and a downward remainder
     * becomes a fling of the coordination child.
     */
    override fun computeScroll() {
        if (!scroller.isFinished) {
            scroller.computeScrollOffset()
            val y = scroller.currY
            var dy = y - lastScrollerY
            // Stored before dispatching, so the next frame's delta starts from this position.
            lastScrollerY = y

            scrollConsumed[1] = 0
            dispatchNestedPreScroll(0, dy, this.scrollConsumed, null, ViewCompat.TYPE_NON_TOUCH)
            dy -= scrollConsumed[1]

            val canScrollY = scrollRangeMethod.invoke(this) as Int
            if (dy != 0) {
                val oldScrollY = scrollY
                overScrollByCompatMethod.invoke(this, 0, dy, scrollX, oldScrollY, 0, canScrollY,
                    0, 0, false)
                // Shadows the property and holds how far the overscroll call actually moved this
                // view.
                val scrollY = scrollY - oldScrollY
                val unscrollY = dy - scrollY
                val consumed = this.scrollConsumed
                consumed[1] = 0
                val scrollOffset = this.scrollOffset
                dispatchNestedScroll(0, scrollY, 0, unscrollY, scrollOffset,
                    ViewCompat.TYPE_NON_TOUCH, consumed)
                // What neither this view nor the parent took.
                dy = unscrollY - scrollConsumed[1]
            }

            if (dy != 0) {
                val overScrollMode = overScrollMode
                // Example: with OVER_SCROLL_IF_CONTENT_SCROLLS and a scroll range of 0, no glow is
                // shown.
                val canOverScroll = overScrollMode == OVER_SCROLL_ALWAYS || overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollY > 0
                if (dy < 0) {
                    if (canOverScroll) {
                        ensureGlowsMethod.invoke(this)
                        if (edgeGlowTop.isFinished) {
                            // The glow absorbs the velocity only if it is not already animating.
                            edgeGlowTop.onAbsorb(scroller.currVelocity.toInt())
                        }
                    }
                } else {
                    // hand the remaining fling over to the coordination child
                    val childView = findViewById<View>(coordinationChildId)
                    // A child of any other type gets no fling, and the remainder is dropped.
                    when (childView) {
                        is NestedScrollView -> {
                            childView.fling(scroller.currVelocity.toInt())
                        }
                        is RecyclerView -> {
                            childView.fling(0, scroller.currVelocity.toInt())
                        }
                    }
                }

                // Stops this view's fling once its remainder has been handed off or absorbed.
                abortAnimatedScrollMethod.invoke(this)
            }
            if (!scroller.isFinished) {
                ViewCompat.postInvalidateOnAnimation(this)
            } else {
                // Ends the non-touch nested scroll once the scroller has run out.
                stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
            }
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        targetView = WeakReference(target)
        return super.onStartNestedScroll(child, target, axes, type)
    }

    /**
     * Example: dy = 50 with the target's top 20 px below this view's top. This view scrolls 20 and
     * the parent is offered 30. Upward scroll, or a target already at the top, passes dy through
     * unchanged.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (target != targetView?.get()) {
            return
        }
        target.getLocationOnScreen(screenLocation)
        val selfOffset = screenLocation[1] - selfLocation[1]
        var targetScrollY = 0
        if (dy > 0 && selfOffset > 0) {
            targetScrollY = selfOffset.coerceAtMost(dy)
            scrollBy(0, targetScrollY)
        }
        // The dispatch zeroes consumed before the parent fills it, so this view's part is added after.
        dispatchNestedPreScroll(dx, dy - targetScrollY, consumed, null, type)
        consumed[1] += targetScrollY
    }

    /**
     * Older overload without a type. It is handled as touch scrolling with no consumed array.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (target != targetView?.get()) {
            return
        }
        return handleNestedScroll(target, dyUnconsumed, ViewCompat.TYPE_TOUCH, null)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        if (target != targetView?.get()) {
            return
        }
        return handleNestedScroll(target, dyUnconsumed, type, null)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        if (target != targetView?.get()) {
            return
        }
        // The only overload that forwards the caller's consumed array, so the caller sees this
        // view's share added to index 1.
        return handleNestedScroll(target, dyUnconsumed, type, consumed)
    }

}
