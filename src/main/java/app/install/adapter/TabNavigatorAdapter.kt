/*
 * Builds one bold-on-enter title per string in titles and one rounded line indicator for a
 * MagicIndicator common navigator. The three colors are resolved once when the adapter is built. A
 * tab click only reports its index through onTabClick, so page switching is left to the caller.
 */
package app.install.adapter

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.xiawaninstall.tool.R

import e.a.a.launcher.DensityUtil

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Tab navigator adapter that shows the given titles with a rounded line indicator.
 */
class TabNavigatorAdapter(
    context: Context,
    private val titles: Array<String>,
    private val onTabClick: (index: Int) -> Unit
) : CommonNavigatorAdapter() {

    /**
     * Passing null as the theme means no theme attributes are used when the color is resolved.
     */
    private val normalColor = ResourcesCompat.getColor(
        context.resources, R.color.color_gray_99, null
    )
    private val selectedColor = ResourcesCompat.getColor(
        context.resources, R.color.color_text, null
    )
    private val indicatorColor = ResourcesCompat.getColor(
        context.resources, R.color.color_main, null
    )

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * The line is 16dp wide and 4dp tall. The radius of 30 is used as given, with no dp
     * conversion.
     */
    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = 2
        indicator.lineWidth = DensityUtil.dpToPx(context, 16f).toFloat()
        indicator.lineHeight = DensityUtil.dpToPx(context, 4f).toFloat()
        indicator.roundRadius = 30f
        indicator.setColors(indicatorColor)
        return indicator
    }

    override fun getTitleView(context: Context, tabIndex: Int): IPagerTitleView {
        // There is 12dp of padding on each side and none above or below, so textSize decides the
        // height.
        val padding: Int = UIUtil.dip2px(context, 12.0)
        val titleView = BoldTitleView(context)
        titleView.normalColor = normalColor
        titleView.selectedColor = selectedColor
        titleView.text = titles[tabIndex]
        titleView.textSize = 14f
        titleView.setPadding(padding, 0, padding, 0)
        // The captured tabIndex is passed to the caller. The view does not switch pages itself.
        titleView.setOnClickListener {
            onTabClick.invoke(tabIndex)
        }
        return titleView
    }
}
