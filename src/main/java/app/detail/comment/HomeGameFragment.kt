/*
 * Shows the game home page. A suspend load fetches the recommended first page and the banner list
 * from InstallerApi into two lateinit fields. Once both are set, onLoadReady builds an
 * auto-playing top banner, three ranking-list child fragments in a ViewPager, and a MagicIndicator
 * tab bar bound to that pager. The banner and the pager adapter read those fields, so setupBanner
 * and initFragments must run before the adapter is created. The tab labels follow the fragment
 * order pro, new, hot.
 */
package app.detail.comment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.install.adapter.BannerAdapter
import app.install.adapter.TabNavigatorAdapter
import app.network.StatsReporter
import app.ui.base.LateInitFragment
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentPagerAdapter
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import e.a.a.launcher.DensityUtil
import com.zhpan.bannerview.utils.BannerUtils
import com.zhpan.indicator.base.IIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.MagicIndicator

open class HomeGameFragment : LateInitFragment() {

    /**
     * Both lists are assigned by fetchPageData only when the request succeeds and carries both
     * parts; otherwise they stay uninitialized, which onLoadReady checks before use.
     */
    lateinit var mFirstPageData: List<RankItemData>
    lateinit var mFlashData: List<RecommendBannerData>

    /**
     * Built by initFragments; the pager adapter indexes it directly, so it must be assigned before
     * the adapter asks for its count or items.
     */
    lateinit var mFragments: Array<RankListFragment>

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED; the
     * other pages stop at STARTED.
     */
    fun createPagerAdapter() = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    override fun onLoadReady() {
        // fetchPageData leaves the fields unset on a failed status or a missing list, and reading
        // an unset lateinit would throw, so an error view is shown instead.
        if (!::mFlashData.isInitialized || !::mFirstPageData.isInitialized) {
            showLoadError()
            return
        }

        setupBanner()

        initFragments()

        // 设置游戏分类适配器
        val viewPager = view?.findViewById<ViewPager>(R.id.vp_game)!!
        // initFragments has just run, so mFragments is assigned by the time the adapter is
        // queried.
        viewPager.setAdapter(createPagerAdapter())

        setupTabs()

        onPageReady()
    }

    override fun onPrepared() {
        StatsReporter.send("浏览", "游戏", "游戏")
    }

    override suspend fun load() {
        fetchPageData()
    }

    override fun onLoadRetry() {

    }

    private suspend fun fetchPageData() {
        // 加载首页游戏数据
        val findPageData = InstallerApi.getGamePageList("game", "pro", 1)
        // On a failed status nothing is assigned, leaving the lateinit fields unset for
        // onLoadReady to detect.
        if (!findPageData.status) {
            return
        }
        val data = findPageData.data
        // 获取的数据有问题
        if (data?.flash == null || data.list == null) return

        // The null check above guarantees both values are non-null here.
        mFlashData = data.flash!!
        mFirstPageData = data.list!!
    }

    /**
     * Declared as an object, so the listener holds no reference to the fragment; it takes its
     * context from the clicked view and converts the banner entry into game item data for the
     * detail page.
     */
    private object BannerClickListener : (View, RecommendBannerData) -> Unit {
        override fun invoke(view: View, data: RecommendBannerData) {
            DetailPageActivity.launcher.start(view.context, data.toGameItemData(), "游戏", 11000)
        }
    }

    fun setupBanner() {
        val bannerAdapter = BannerAdapter()
        bannerAdapter.setItemClickListener(BannerClickListener)
        // 设置顶部推荐轮播图数据
        val bannerView =
            view?.findViewById<View>(R.id.bv_top) as BannerViewPager<RecommendBannerData>
        bannerView.setAdapter(bannerAdapter)

        bannerView.setInterval(5000)
        bannerView.setScrollDuration(500)
        // Passes the fragment lifecycle to the banner so its auto-play can follow the fragment's
        // state.
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.setIndicatorGravity(0)
        bannerView.setAutoPlay(true)
        bannerView.setPageMargin(0)
        bannerView.setRevealWidth(0)
        // Used as both the indicator height and the slider width for normal and checked dots, so
        // each dot is 6dp square.
        val indicatorSize = BannerUtils.dp2px(6F)

        bannerView.setIndicatorGravity(0)
        bannerView.apply {
            setIndicatorStyle(4)
            setIndicatorSliderGap(
                DensityUtil.dpToPx(context, 4f).toInt()
            )
            setIndicatorSlideMode(0)
            setIndicatorHeight(indicatorSize)
            setIndicatorSliderColor(
                ResourcesCompat.getColor(
                    resources, R.color.white_a60,
                    requireActivity().theme
                ), ResourcesCompat.getColor(
                    resources, R.color.white,
                    requireActivity().theme
                )
            )
        }

        bannerView.setIndicatorSliderWidth(
            indicatorSize,
            indicatorSize
        )
        bannerView.setIndicatorView(
            view?.findViewById<View>(R.id.indicator_below) as IIndicator?
        )
        // Receives the fetched banner list after the adapter and indicator settings above have
        // been applied.
        bannerView.create(mFlashData)
        val metrics = DisplayMetrics()
        bannerView.display.getRealMetrics(metrics)
        val layoutParams = bannerView.layoutParams
        val marginParams =
            layoutParams as ViewGroup.MarginLayoutParams
        val horizontalMargins = marginParams.leftMargin + marginParams.rightMargin
        // Height keeps a 375:197 width-to-height ratio over the screen width minus the side
        // margins. For example, a 1080 px screen with 16 px margins on each side gives (1080 − 32)
        // / 375 × 197 ≈ 550 px.
        layoutParams.height = ((metrics.widthPixels - horizontalMargins) / 375F * 197).toInt()
        bannerView.layoutParams = layoutParams
    }

    /**
     * Only the first tab receives the already fetched pro list; the new and hot tabs get no data
     * here. The array order must match the tab labels in setupTabs.
     */
    open fun initFragments() {
        mFragments = RankListFragment.let {
            arrayOf(
                it.newInstance("game", "pro", mFirstPageData.toTypedArray()),
                it.newInstance("game", "new"),
                it.newInstance("game", "hot")
            )
        }
    }

    fun setupTabs() {
        // tab选择器
        val navigator = net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(context)
        val tabItems = arrayOf("推荐", "最新", "最热")
        // Tapping a tab looks up the pager and jumps to that index. ViewPagerHelper.bind below
        // handles the other direction, moving the indicator when the pager scrolls.
        navigator.setAdapter(
            TabNavigatorAdapter(
                requireContext(), tabItems
            ) { index ->
                view?.findViewById<ViewPager>(R.id.vp_game)!!.currentItem = index
            }
        )
        val indicator = view?.findViewById<MagicIndicator>(R.id.mi_game_navigator)!!
        indicator.navigator = navigator

        val viewPager = view?.findViewById<ViewPager>(R.id.vp_game)!!

        // With three pages, a limit of 2 keeps every page alive whichever one is current.
        viewPager.offscreenPageLimit = 2

        // 绑定页面切换器
        ViewPagerHelper.bind(
            view?.findViewById<MagicIndicator>(R.id.mi_game_navigator),
            viewPager
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_game, container, false)
    }

    /**
     * 页面准备完毕
     */
    fun onPageReady() {}
}
