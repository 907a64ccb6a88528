/*
 * Adds fixed spacing after list items, and optionally before the first item, through item offsets.
 * In vertical lists it also paints that space with a solid color when a color is given.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

open class DividerItemDecoration @JvmOverloads constructor(
    private val spacing: Int,
    private val orientation: Int = VERTICAL,
    private val drawFirst: Boolean = true,
    private val drawLast: Boolean = true,
    private val color: Int? = null
) : RecyclerView.ItemDecoration() {

    /**
     * Built lazily on first draw. onDraw only gets that far when color is non-null, so the !!
     * holds.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            setColor(this@DividerItemDecoration.color!!)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Every item except the adapter's last gets trailing spacing, and the last gets it only
        // with drawLast. For 3 items, spacing 8 and drawLast false, positions 0 and 1 get 8 at the
        // bottom and position 2 gets 0.
        if (parent.getChildAdapterPosition(view) != state.itemCount - 1 || drawLast) {
            if (orientation == VERTICAL) {
                outRect.bottom = spacing
            } else {
                outRect.right = spacing
            }
        }
        if (drawFirst && parent.getChildAdapterPosition(view) == 0) {
            if (orientation == VERTICAL) {
                outRect.top = spacing
            } else {
                outRect.left = spacing
            }
        }
    }

    override fun onDraw(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
        if (color == null) {
            return
        }
        if (orientation == VERTICAL) {
            drawDividers(canvas, view)
        }
    }

    private fun drawDividers(canvas: Canvas, view: RecyclerView) {
        val left = view.paddingLeft
        val right = view.width - view.paddingRight
        // With drawLast false, the last visible child gets no strip.
        val childCount = view.childCount - if (drawLast) 0 else 1
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The strip starts below the child's bottom margin and follows its translation, so it
            // moves with animated items.
            val top = child.bottom + params.bottomMargin + child.translationY.roundToInt()
            val bottom = top + spacing
            canvas.drawRect(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat(),
                paint
            )
        }
        if (drawFirst) {
            canvas.drawRect(left.toFloat(), 0f, right.toFloat(), spacing.toFloat(), paint)
        }
    }

    companion object {
        // 纵向列表：间距加在条目下方
        const val VERTICAL: Int = 0
    }
}
