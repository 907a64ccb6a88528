/*
 * Shows the news tab as a list of news items with a banner carousel as its header. load fetches
 * the banner and news lists into fields, and onLoadReady reads them to build the list or show a
 * load error. Further pages are fetched on load-more, using the id of the last item held, and
 * appended to both the adapter and newsList. Nested classes supply the banner adapter and holder,
 * the list adapter and holder, and a divider decoration.
 */
package app.detail.comment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.LateInitFragment
import e.a.a.launcher.DateUtils
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.network.StatsReporter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.NewsBannerItemData
import com.jaldevex.install.data.NewsListItemData
import com.jaldevex.install.ui.home.NewsWebActivity
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import com.bumptech.glide.Glide
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description: 资讯
 */
class NewsFragment : LateInitFragment() {

    /**
     * Both fields stay null until load gets both parts. A null value in either one makes
     * onLoadReady show the error.
     */
    private var bannerList: List<NewsBannerItemData>? = null
    private var newsList: List<NewsListItemData>? = null

    override fun onPrepared() {
        StatsReporter.send("浏览", "游戏", "资讯")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_news, container, false)
    }

    override suspend fun load() {
        val data = InstallerApi.getNewsList()
        // If the response has no flash, load returns before newsList is set. If it has no list,
        // bannerList is set but newsList stays null. Either way onLoadReady takes the error
        // branch.
        bannerList = data.flash?.asList() ?: return
        newsList = data.list?.asList() ?: return
    }

    override fun onLoadReady() {
        if (bannerList == null || newsList == null) {
            showLoadError()
        } else {
            // If the fragment is no longer attached to a context, nothing is built.
            val context = this.context ?: return
            val recyclerView = requireView().findViewById<XRecyclerView>(R.id.rv_news)
            recyclerView.verticalLayoutManager(context)
            val newsListAdapter = NewsListAdapter(context)
            // newsList is non-null here because the else branch runs only when both lists are set.
            newsListAdapter.setData(newsList!!)
            recyclerView.setAdapter(newsListAdapter)
            recyclerView.setPage(1, 999)
            recyclerView.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onLoadMore(page: Int) {
                    // Every onLoadMore callback fetches the page after the last item held in
                    // newsList, whatever the page number given.
                    refreshNewsList()
                }

                override fun onRefresh() {

                }

            })
            recyclerView.addItemDecoration(NewsDividerDecoration(context))
            recyclerView.useDefLoadMoreView()

            // 处理轮播控件
            setupBanner(context)
        }
    }

    private fun setupBanner(context: Context) {
        // 轮播adapter
        val bannerAdapter = NewsBannerAdapter()
        // 左右图片间隔
        val pageMargin = DensityUtil.dpToPx(context, 9f)
        // The banner is created in code rather than inflated, and is added below as the list's
        // header view.
        val bannerView = BannerViewPager<NewsBannerItemData>(context)
        bannerView.setAdapter(bannerAdapter)
        bannerView.setAutoPlay(true)
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.setPageMargin(pageMargin.toInt())
        bannerView.setRevealWidth(0)
        bannerView.setIndicatorVisibility(View.GONE)
        bannerView.setInterval(5000)
        bannerView.setScrollDuration(0)
        // The carousel pages are the bannerList fetched in load.
        bannerView.create(bannerList)

        // 获取屏幕宽度
        val metrics = DisplayMetrics()
        (activity ?: return).windowManager.defaultDisplay.getMetrics(metrics)

        val recyclerView = requireView().findViewById<XRecyclerView>(R.id.rv_news)
        recyclerView.addHeaderView(bannerView)
        // 上方间隔
        bannerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // This runs on every attach. It recomputes the same height from the metrics captured
            // above.
            override fun onViewAttachedToWindow(v: View) {
                // 顶部 左右padding相同 得出底部padding
                val bottomPadding = DensityUtil.dpToPx(context, 9f).toInt()
                val layoutParams = v.layoutParams
                // 轮播高宽比为345*175
                layoutParams.height = ((metrics.widthPixels - pageMargin * 2) / 345f * 175f + bottomPadding).toInt()
                v.setPadding(0, 0, 0, bottomPadding)
                v.layoutParams = layoutParams
            }

            override fun onViewDetachedFromWindow(v: View) {

            }

        })
    }

    private fun refreshNewsList() {
        // The request runs on the IO dispatcher, and the result is handled back in the coroutine's
        // own context. If the view was destroyed meanwhile, view is null and the adapter update is
        // skipped, but newsList still grows.
        scope.launch {
            val data = withContext(Dispatchers.IO) {
                // Pages are keyed by the id of the last loaded item. newsList grows with the
                // appended pages, so each request asks for the page after the last item shown.
                val lastItem = newsList!!.last()
                InstallerApi.getNewsList(lastItem.id)
            }
            // adapter拼接下一页数据
            val recyclerView = view?.findViewById<XRecyclerView>(R.id.rv_news)
            // XRecyclerView's adapter wraps the one set in onLoadReady; its inner adapter is the
            // NewsListAdapter.
            val newsAdapter = recyclerView?.adapter?.adapter?.let { it as NewsListAdapter }
            // A response with no list appends nothing and only asks the adapter to redraw.
            if (data.list == null) {
                recyclerView?.adapter?.adapter?.notifyDataSetChanged()
            } else {
                newsAdapter?.addData(data.list)
                // newsList must track the appended items, because the next load-more keys its
                // request on the last item here.
                newsList = newsList!! + data.list
            }
        }
    }

    override fun onLoadRetry() {

    }

    /**
     * Binding is delegated to NewsBannerViewHolder. Each page uses the layout_news_banner_item
     * layout.
     */
    class NewsBannerAdapter : BaseBannerAdapter<NewsBannerItemData>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.layout_news_banner_item
        }

        override fun bindData(holder: BaseViewHolder<NewsBannerItemData>, data: NewsBannerItemData, position: Int, realPosition: Int) {
            holder.bindData(data, position, realPosition)
        }

        override fun createViewHolder(contextView: ViewGroup, itemView: View, viewType: Int): NewsBannerViewHolder {
            return NewsBannerViewHolder(itemView)
        }
    }

    class NewsBannerViewHolder(itemView: View) : BaseViewHolder<NewsBannerItemData>(itemView) {

        /**
         * Loads the picture and title, and opens the item's url on tap.
         */
        override fun bindData(data: NewsBannerItemData, position: Int, pageSize: Int) {
            itemView.findViewById<CornerImageView>(R.id.iv_banner_item).let {
                Glide.with(it)
                    .load(data.pic)
                    .into(ImageTargets.createTarget(it))
            }
            itemView.findViewById<TextView>(R.id.tv_banner_title).text = data.title
            itemView.setOnClickListener { openBannerNews(data, it) }
        }

        companion object {
            fun openBannerNews(data: NewsBannerItemData, view: View) {
                NewsWebActivity.start(view.context, data.url)
            }
        }

    }

    class NewsListAdapter(context: Context) : cn.droidlover.xrecyclerview.RecyclerAdapter<NewsListItemData, NewsItemViewHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsItemViewHolder {
            return NewsItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false))
        }

        override fun onBindViewHolder(holder: NewsItemViewHolder, position: Int) {
            val itemData = items[position]
            holder.titleView.text = itemData.title
            // time is a string of seconds, multiplied by 1000 to get milliseconds; "60" becomes
            // 60000. A value that does not parse as a Long falls back to the current time.
            holder.timeView.text = DateUtils.formatRelativeTime(try {
                itemData.time.toLong() * 1000
            } catch (e: NumberFormatException) {
                System.currentTimeMillis()
            })
            Glide.with(context)
                .load(itemData.pic)
                .into(ImageTargets.createTarget(holder.picView))
            holder.itemView.setOnClickListener { openNewsItem(itemData, it) }
        }

        companion object {
            fun openNewsItem(itemData: NewsListItemData, view: View) {
                // List items open by sid, while banner items open by url.
                NewsWebActivity.start(view.context, itemData.sid)
            }
        }
    }

    class NewsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three child views are looked up once per holder, not on every bind.
         */
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val timeView = itemView.findViewById<TextView>(R.id.tv_time)
        val picView = itemView.findViewById<ImageView>(R.id.iv_image)

    }

    /**
     * Draws a thin line below each visible child, inset 12 dp from both its left and right edges.
     */
    class NewsDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

        private val dividerPaint = Paint()
        private val dividerInset = DensityUtil.dpToPx(context, 12f)

        init {
            dividerPaint.color = context.resources.getColor(R.color.color_divider)
            dividerPaint.isAntiAlias = true
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Reserves one extra pixel under every item for the line.
            outRect.bottom = 1
        }

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            for (i in 0 until parent.childCount) {
                // 绘制分割线
                parent.getChildAt(i).let {
                    // The line is drawn in onDrawOver, so it is painted on top of item content. It
                    // sits one pixel below each child's bottom edge.
                    canvas.drawLine(
                        (it.left + getDividerInset()).toFloat(),
                        (it.bottom + 1).toFloat(),
                        (it.right - getDividerInset()).toFloat(),
                        (it.bottom + 1).toFloat(),
                        getDividerPaint()
                    )
                }
            }
        }

        fun getDividerPaint(): Paint {
            return dividerPaint
        }

        fun getDividerInset(): Float {
            return dividerInset
        }

    }

}
