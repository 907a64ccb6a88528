/*
 * Shows two child game pages in a ViewPager under a tab strip, and tells the visible page each
 * time it comes on screen. The pager adapter returns the same two instances held in pages, the tab
 * adapter builds titles whose clicks set the pager's item, and ViewPagerHelper.bind keeps the
 * strip in step with swipes. currentIndex starts at -1, becomes 0 after initViews prepares the
 * first page, and follows every page selection so that showing this fragment again re-prepares the
 * same page. The filter icon is visible only on the second page, and its click is passed on to
 * that page.
 */
package app.ui.h5game

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ui.base.LateInitFragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import kotlinx.android.synthetic.main.fragment_game_h5.*

class H5GameFragment: Fragment() {
    // Stays -1 until initViews runs; onHiddenChanged indexes pages with it, so initViews must have
    // run first.
    private var currentIndex = -1
    // Built once per host and reused by the pager, the listeners and the filter click; position
    // matters, since onFilterClick casts index 1 to H5SmallGameFragment.
    private val pages = arrayOf<LateInitFragment>(
        H5OnlineGameFragment(),
        H5SmallGameFragment()
    )

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Un-hiding fires no page-selected event, so the current page is notified here instead.
        if (!hidden) {
            pages[currentIndex].onPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // With this behavior only the visible page is resumed; the other stays at STARTED.
        vp_main.adapter = object: FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment {
                return pages[position]
            }
        }

        mi_navigator.navigator = CommonNavigator(context).apply {
            // The two titles line up with the two pages by index, so both arrays must keep the
            // same length and order.
            adapter = TabTitleAdapter(arrayOf("H5游戏", "小游戏"),
                this@H5GameFragment
            )
        }

        // Forwards the pager's scroll and selection events to the tab strip.
        ViewPagerHelper.bind(mi_navigator, vp_main)

        vp_main.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Index 1 is the small-game page, which alone shows the filter button.
                currentIndex = position
                // INVISIBLE keeps the icon's space in the layout while hiding it.
                iv_filter.visibility =
                    if (position == 1) View.VISIBLE else View.INVISIBLE
                pages[currentIndex].onPrepared()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        iv_filter.apply {
            setOnClickListener { onFilterClick(this) }
        }

        // ViewPager fires no onPageSelected for its starting item, so page 0 is prepared by hand.
        pages[0].onPrepared()
        currentIndex = 0
    }

    // Hands the tab strip and the clicked icon to the second page's filter.
    private fun onFilterClick(target: View) {
        (pages[1] as H5SmallGameFragment)
            .showClassFilter(mi_navigator, target)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_h5, container, false)
    }

    // Holds the host fragment so that title clicks can reach its pager.
    private class TabTitleAdapter(
        private val titles: Array<String>,
        private val fragment: H5GameFragment
    ): CommonNavigatorAdapter() {
        override fun getCount(): Int = titles.size

        /**
         * Returning null draws no indicator, so the selected tab is shown only by its color and
         * bold text.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        override fun getTitleView(context: Context, position: Int): IPagerTitleView {
            // 12 dp converted to pixels for the left and right padding.
            val padding = UIUtil.dip2px(context, 12.0)
            return BoldTitleView(context).apply {
                normalColor = Color.rgb(102, 102, 102)
                selectedColor = resources.getColor(R.color.color_main)
                text = titles[position]
                textSize = 18.0f
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    // This change goes through onPageSelected like a swipe does, which updates
                    // currentIndex and the filter icon.
                    fragment.vp_main.currentItem = position
                }
            }
        }

        /**
         * Adds fake-bold text to the color blend: bold turns on when the base class reports the
         * title entering and off when it reports leaving.
         */
        class BoldTitleView(context: Context): ColorTransitionPagerTitleView(context) {
            override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.onEnter(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = true
            }

            override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.onLeave(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = false
            }
        }
    }
}
