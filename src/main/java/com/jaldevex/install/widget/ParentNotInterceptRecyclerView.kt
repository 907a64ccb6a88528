/*
 * A RecyclerView that claims each gesture from its parent on touch-down. On every move it keeps
 * the claim only while the list can still scroll along the dominant axis in the finger's
 * direction, so the parent can take over gestures at the list's limits. Lifting or cancelling the
 * touch releases the claim.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.absoluteValue

class ParentNotInterceptRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var downX = 0
    private var downY = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Compares the displacement from the down point, not from the previous move event.
        fun onMove() {
            val curX = ev.x.toInt()
            val curY = ev.y.toInt()
            val diffX = curX - downX
            val diffY = curY - downY
            // Equal horizontal and vertical displacement counts as vertical.
            val xDominant = diffX.absoluteValue > diffY.absoluteValue
            var disallowIntercept = false
            if (xDominant) {
                // The sign is flipped because content scrolls against the finger. Example: the
                // finger moves right by 40, so diffX = 40 and the check is whether the list can
                // scroll toward its start.
                if (canScrollHorizontally(-diffX)) {
                    disallowIntercept = true
                }
            } else {
                if (canScrollVertically(-diffY)) {
                    disallowIntercept = true
                }
            }
            parent.requestDisallowInterceptTouchEvent(disallowIntercept)
        }
        when(ev.action) {
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                // Claims the gesture at once, so the parent cannot intercept before the first move
                // is judged.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                onMove()
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The flags are set before the event is dispatched to the list and its children.
        return super.dispatchTouchEvent(ev)
    }
}
