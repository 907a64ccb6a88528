/*
 * Shows the online game list as a refreshable, paged XRecyclerView with an optional banner header.
 * Under LateInitFragment, load() requests page 1, and onLoadReady then either shows the load error
 * when the adapter is still empty or wires up the list, refresh listeners and banner. Later pages
 * and refreshes go through loadPage, which runs requestPage in an IO job. requestPage fetches on
 * that thread and applies the result in a new coroutine in scope. banners is filled from page-1
 * data and read by initBanner.
 */
package app.ui.h5game

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.ui.base.LateInitFragment
import app.install.adapter.BannerAdapter
import app.install.adapter.H5GameAdapter
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.network.StatsReporter
import app.ui.DividerItemDecoration
import androidx.core.content.res.ResourcesCompat
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CusIndicatorView
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils
import kotlinx.android.synthetic.main.fragment_h5_online_game.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class H5OnlineGameFragment: LateInitFragment() {
    /**
     * Kept so that loadPage can tell whether a request is still running.
     */
    private var pageLoadJob: Job? = null
    private val adapter = H5GameAdapter()
    /**
     * Set from page 1's flash data; null means no banner header is added.
     */
    private var banners: List<RecommendBannerData>? = null

    override fun onLoadReady() {
        // An empty adapter means the first load brought no rows.
        if (adapter.items.isEmpty()) {
            showLoadError()
        }
        else {
            val context = requireContext()
            rv_h5_online.apply {
                verticalLayoutManager(context)
                setAdapter(this@H5OnlineGameFragment.adapter)
                addItemDecoration(
                    DividerItemDecoration(
                        spacing = DensityUtil.dpToPx(context, 16f).toInt(),
                    )
                )
                // Pull-to-refresh always asks for page 1; load-more passes on the page number the
                // list reports.
                setOnRefreshAndLoadMoreListener(object: XRecyclerView.OnRefreshAndLoadMoreListener {
                    override fun onRefresh() {
                        loadPage(1)
                    }

                    override fun onLoadMore(currentPage: Int) {
                        loadPage(currentPage)
                    }
                })

                useDefLoadMoreView()
            }

            // The outer swipe layout's refresh is routed into the list's own refresh.
            srl_body.setOnRefreshListener { refreshList() }
            initBanner()
        }
    }

    private fun refreshList() {
        rv_h5_online.refreshData()
    }

    private fun loadPage(page: Int) {
        pageLoadJob?.let {
            // A call made while a job is active is dropped, not queued, so a load-more during a
            // refresh is ignored.
            if (it.isActive) return
        }

        pageLoadJob = scope.launch(Dispatchers.IO) {
            requestPage(page)
        }
    }

    private fun requestPage(page: Int) {
        // The fetch runs on the calling thread; run gives direct access to status, data and msg.
        H5GameRepository.fetchPage(0, page).run {
            scope.launch {
                val pageData = data
                // Success needs status true and a non-empty list; an empty list is handled as a
                // failure.
                if (status && pageData != null && !pageData.list.isNullOrEmpty()) {
                    // Page 1 replaces the rows and the banners; any other page appends.
                    if (page == 1) {
                        banners = pageData.flash
                        adapter.setItems(pageData.list!!)
                        rv_h5_online.setPage(1, 999)
                        srl_body.setRefreshing(false)
                    }
                    else {
                        adapter.appendItems(pageData.list!!)
                        rv_h5_online.setPage(page, 999)
                        srl_body.setRefreshing(false)
                    }
                    return@launch
                }

                val message = msg
                if (!message.isNullOrEmpty()) {
                    // On failure the list's page is set back one, so a failed page 3 sets it to 2.
                    rv_h5_online.setPage(page - 1, 999)
                    ToastUtil.makeToast(message, Toast.LENGTH_LONG).show()
                    adapter.notifyDataSetChanged()
                }
                else {
                    rv_h5_online.setPage(page - 1, 999)
                    ToastUtil.makeToast("网络连接错误", Toast.LENGTH_LONG).show()
                    adapter.notifyDataSetChanged()
                }

                // Stops the spinner on both failure branches.
                srl_body.setRefreshing(false)
            }
        }
    }

    override suspend fun load() {
        requestPage(1)
    }

    /**
     * Sends a stats event each time the host reports this page as shown.
     */
    override fun onPrepared() {
        StatsReporter.send("浏览", "在线玩", "H5游戏")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_h5_online_game, container, false)
    }

    override fun onLoadRetry() {}

    private fun initBanner() {
        banners ?: return
        val headView = View.inflate(context, R.layout.layout_banner_indicator_under, null)
        val bannerViewPager = headView.findViewById<BannerViewPager<RecommendBannerData>>(R.id.bvp_banner)
        val bannerAdapter = BannerAdapter().also {
            it.setItemClickListener { view, data ->
                H5DetailActivity.start(view.context, 0, data.id)
            }
        }

        bannerViewPager.apply {
            setAdapter(bannerAdapter)
            setInterval(5000)
            setScrollDuration(500)
            // Ties autoplay to this fragment's lifecycle.
            setLifecycleRegistry(lifecycle)
            setIndicatorGravity(0)
            setAutoPlay(true)
            setPageMargin(0)
            setRevealWidth(0)
            val height = BannerUtils.dp2px(6f)
            setIndicatorGravity(0)
            setIndicatorStyle(4)
            setIndicatorSliderGap(DensityUtil.dpToPx(context, 4f).toInt())
            setIndicatorSlideMode(0)
            setIndicatorHeight(height)
            setIndicatorSliderColor(
                ResourcesCompat.getColor(resources, R.color.white_a60,
                requireActivity().theme
            ),
                ResourcesCompat.getColor(resources, R.color.white,
                requireActivity().theme
            ))
            setIndicatorSliderWidth(height, height)
            setIndicatorView(headView.findViewById<CusIndicatorView>(R.id.indicator_below))
            // banners was checked for null at the top of this method.
            create(banners!!)
        }
        val dm = DisplayMetrics()
        // Real metrics give the full display width.
        requireActivity().display!!.getRealMetrics(dm)
        val margin = bannerViewPager.layoutParams as ViewGroup.MarginLayoutParams
        val availableWidth = dm.widthPixels - (margin.leftMargin + margin.rightMargin)
        // Banner height follows a 375:197 width-to-height ratio
        bannerViewPager.layoutParams.height =
            (availableWidth / 375f * 197).toInt()
        // Setting layoutParams again requests a layout, so the new height takes effect.
        bannerViewPager.layoutParams = bannerViewPager.layoutParams

        // The header is attached only after the banner is fully set up.
        adapter.setHeaderView(headView)
    }
}
