package app.install.adapter

import android.content.Context

import h.b.a.a.e.c.e.a

/**
 * Pager title view that toggles fake-bold text.
 */
class BoldTitleView(context: Context) : a(context) {
    /**
     * Fake bold is set after super.e, so it overrides the base paint state; g clears it again.
     */
    override fun e(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.e(index, totalCount, enterPercent, leftToRight)
        paint.isFakeBoldText = true
    }

    override fun g(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.g(index, totalCount, leavePercent, leftToRight)
        paint.isFakeBoldText = false
    }
}
