/*
 * Checks LineWrapLayout's wrapping of four 20 px tall children at an exact width of 100 px.
 */
package com.jaldevex.install.widget

import android.view.View
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LineWrapLayoutTest {
    @Test
    fun childrenWrapOntoTheNextLineWithTheirMargins() {
        val layout = LineWrapLayout(RuntimeEnvironment.getApplication())
        layout.setPadding(5, 5, 5, 5)
        // A line has 100 - 2 * 5 = 90 px, and each child takes its width plus 20 px of margins:
        // 60 and 60 do not share a line, 40 and 30 do.
        val children = listOf(40, 40, 20, 10).map { width ->
            View(layout.context).also {
                layout.addView(it, LineWrapLayout.LayoutParams(width, 20).apply { setMargins(10, 2, 10, 3) })
            }
        }
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        // The fourth child's left is 55: 5 padding, plus the third child's 10 + 20 + 10, plus its
        // own 10 margin.
        assertEquals(listOf(15, 15, 15, 55), children.map { it.left })
        // Each line is 2 + 20 + 3 = 25 px tall, so the tops step by 25 from 5 + 2 = 7.
        assertEquals(listOf(7, 32, 57, 57), children.map { it.top })
        // Three lines of 25 between the top and bottom padding give 85.
        assertEquals(5 + 3 * 25 + 5, layout.measuredHeight)
    }
}
