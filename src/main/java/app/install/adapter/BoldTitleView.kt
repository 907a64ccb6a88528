package app.install.adapter

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Pager title view that toggles fake-bold text.
 */
class BoldTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
    /**
     * Fake bold is set after super.onEnter, so it overrides the base paint state; onLeave clears it
     * again.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        paint.isFakeBoldText = true
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        paint.isFakeBoldText = false
    }
}
