/*
 * Hosts a two-page ranking screen: a ViewPager of RankTypeFragment pages, one per group, driven by
 * a MagicIndicator tab strip built by RankTabAdapter. setupViews runs after the view is inflated,
 * because it wires the pager adapter, binds the tab strip to the pager and records the first page.
 * The selected index is kept in currentPage and reported through StatsReporter on each page change
 * and whenever the fragment is shown again. Tab clicks move the pager, which in turn fires the
 * same page-selection reporting.
 */
package app.ranking.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.network.StatsReporter
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : Fragment() {

    // Created once with the fragment; index 0 is the game group and 1 the soft group, and this
    // order must match the tab titles given in setupViews.
    private val fragments = arrayListOf(
        RankTypeFragment.create("game"),
        RankTypeFragment.create("soft")
    )

    // -1 means setupViews has not run yet, so onHiddenChanged skips reporting; after setup it is
    // 0, and then it follows the selected page.
    private var currentPage = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
            // A local copy of the field, so the check and the report below use one value.
            val currentPage = currentPage
            if (currentPage < 0) return
            StatsReporter.send("浏览", "排行榜", if (currentPage == 0) "游戏排行榜" else "软件排行榜")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 11000) {
            refresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank, container, false)
    }

    fun refresh() {
    }

    fun setupViews() {
        // With this behavior only the visible page is resumed, and the other child page is held at
        // STARTED.
        val adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(pos: Int): Fragment {
                return fragments[pos]
            }
        }
        vp_main.adapter = adapter

        val tabNavigator = CommonNavigator(context)
        tabNavigator.adapter = RankTabAdapter(arrayOf("游戏排行榜", "软件排行榜"), this)
        mi_navigator.navigator = tabNavigator

        // Forwards the pager's scroll and selection events to the tab strip, so the titles follow
        // swipes.
        ViewPagerHelper.bind(mi_navigator, vp_main)
        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                StatsReporter.send("浏览", "排行榜", if (position == 0) "游戏排行榜" else "软件排行榜")
            }
        })
        // onPageSelected does not fire for the page shown first, so page 0 is recorded and
        // reported here by hand.
        currentPage = 0
        StatsReporter.send("浏览", "排行榜", "游戏排行榜")
    }

    private class RankTabAdapter(
        private val titles: Array<String>,
        private val fragment: RankFragment
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, pos: Int): IPagerTitleView {
            // 12dp of horizontal padding for each title, converted to pixels for this screen's
            // density.
            val padding = UIUtil.dip2px(context, 12.0)
            val title = TabTitleView(context)
            title.normalColor = Color.rgb(0x66, 0x66, 0x66)
            title.selectedColor = title.resources.getColor(R.color.color_main)
            title.text = titles[pos]
            title.textSize = 18f
            title.setPadding(padding, 0, padding, 0)
            // pos is captured for each title, so tapping the second title selects pager page 1.
            title.setOnClickListener { onTabClick(fragment, pos, it) }
            return title
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        private class TabTitleView(context: Context) : SimplePagerTitleView(context) {

            override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.onEnter(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = true
            }

            override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.onLeave(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = false
            }
        }

        companion object {

            private fun onTabClick(fragment: RankFragment, position: Int, view: View) {
                // Changing the item triggers onPageSelected, which updates currentPage and sends
                // the report; tapping the tab already shown changes nothing.
                fragment.vp_main.currentItem = position
            }
        }
    }
}
