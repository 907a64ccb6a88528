/*
 * Builds the recommendation home page from HomeRepository.homeData. setupViews wires the listeners
 * and the fixed navigation entries once the view exists, then the suspend load() fetches the data
 * if needed and the preview icons, and onLoadReady binds every section and registers the download
 * listener that onDestroyView removes. Download state flows both ways: toItems reads each game's
 * known download into its button, and DownloadManager events are dispatched back into the lists
 * and the badge. Evaluations page in by scrolling, with the time of the last one as the cursor,
 * and the shared-element callback sends rounded snapshots to RecommendScrollDetailActivity.
 */
package app.detail.comment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import app.detail.comment.HomeRepository.HomeCategory
import app.game.install.DownloadManager
import app.install.adapter.BannerAdapter
import app.install.adapter.EvaluationAdapter
import app.network.StatsReporter
import app.ui.GameItemListView
import app.ui.base.LateInitFragment
import app.ui.binding.HomeRecommendBinding
import app.ui.binding.HomeRecommendNavItemBinding
import app.ui.binding.RecommendScrollPreviewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.home.DailyFindActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.HomeApplicationActivity
import com.jaldevex.install.ui.home.HomeGameActivity
import com.jaldevex.install.ui.home.HomeGameCategoryActivity
import com.jaldevex.install.ui.home.HomeNewsActivity
import com.jaldevex.install.ui.home.NewsWebActivity
import com.jaldevex.install.ui.home.RecommendScrollDetailActivity
import com.jaldevex.install.ui.home.h5game.GameH5Activity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.ui.rank.GameRankActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendScrollView
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页推荐：HomeRepository 的首页数据（AppTasks.PreloadTask 预先加载）
 */
class HomeRecommendFragment : LateInitFragment() {
    private lateinit var binding: HomeRecommendBinding
    /**
     * Set by pull-to-refresh so that load() fetches the data again even though homeData is already
     * cached; load() clears it after use.
     */
    private var reload = false
    // Icons of the editor and overseas picks, for the scrolling previews
    private var editorIcons: List<Bitmap> = emptyList()
    private var overseasIcons: List<Bitmap> = emptyList()
    /**
     * Recreated on each onLoadReady; while it is null, loadMoreEvaluations does nothing.
     */
    private var evaluationAdapter: EvaluationAdapter? = null
    /**
     * True while a page request runs, and left true after an empty page so that no further page is
     * asked for; onLoadReady resets it.
     */
    private var loadingMore = false
    // The fixed navigation entries, which the home data's categories follow
    private var fixedNavigation = 0

    /**
     * Tasks can be removed in DownloadTasksActivity, so the badge is counted again on return.
     */
    private val downloadLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        refreshDownloadCount()
    }

    // Download events update the item buttons of the lists and the download count
    private val downloadListener = object : GameItemListView.ItemEventEmitter() {
        // recommendHotPro has no button listener but still gets the events, so its buttons follow
        // the download state too.
        override fun emit(event: GameItemListView.ItemEvent) {
            binding.recommendSteam.dispatchEvent(event)
            binding.recommendHotPro.dispatchEvent(event)
            binding.recommendRank.dispatchEvent(event)
            refreshDownloadCount()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeRecommendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener writes to the binding, so it must not outlive the view; onLoadReady may add
        // it again, and addListener ignores a callback that is already registered.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override suspend fun load() {
        // Glide requests on the application context follow the app's lifecycle rather than the
        // fragment's; a detached fragment loads nothing.
        val context = context?.applicationContext ?: return
        // A forced reload or a missing cache fetches the data, and otherwise the data preloaded
        // elsewhere is reused.
        if (reload || HomeRepository.homeData == null) HomeRepository.loadCategory(HomeCategory.RECOMMEND)
        reload = false
        val data = HomeRepository.homeData ?: return
        // submit().get() blocks until each bitmap is ready, and Glide refuses that on the main
        // thread, so this has to run in load() rather than in onLoadReady.
        editorIcons = loadIcons(context, data.editorRecommend?.games)
        overseasIcons = loadIcons(context, data.overseas?.games)
    }

    /**
     * Icons that fail to load are dropped, so the list can be shorter than the games; for example,
     * 5 games with 2 failures give 3 icons. Null games give an empty list.
     */
    private fun loadIcons(context: Context, games: List<HomeItemData>?): List<Bitmap> = games.orEmpty().mapNotNull {
        try {
            Glide.with(context).asBitmap().load(it.image).submit().get()
        } catch (e: Exception) {
            null
        }
    }

    override fun onLoadReady() {
        // The refresh spinner stops first, even when there is no data to show.
        binding.srlBody.isRefreshing = false
        val data = HomeRepository.homeData ?: return showLoadError()
        data.search?.title?.let { binding.etSearch.hint = it }
        data.recommendFlash?.let {
            @Suppress("UNCHECKED_CAST")
            (binding.bvTop as BannerViewPager<RecommendBannerData>).create(it)
        }
        bindCategories(data.nav)
        bindDailyFind(data)
        bindNews(data.news)
        bindScrollPreview(binding.icEditorRecommend, data.editorRecommend, editorIcons)
        bindScrollPreview(binding.icOverseas, data.overseas, overseasIcons)
        data.steam?.let {
            binding.recommendSteam.setTitle(it.title)
            binding.recommendSteam.setData(it.games.orEmpty().toItems())
        }
        binding.recommendHotPro.setData(data.hotPro.orEmpty().toItems())
        // The rank fills three fixed places first
        val top = data.downTop.orEmpty()
        // Three entries or more are needed; with two, the list is hidden and setData is skipped,
        // so it keeps whatever it held before.
        binding.recommendRank.visibility = if (top.size >= 3) View.VISIBLE else View.GONE
        if (top.size >= 3) binding.recommendRank.setData(top.toItems())
        // Nodes are shown by ascending time, whatever order the server sends.
        data.timeline?.let { binding.recommendTimeline.setData(it.sortedBy { node -> node.time }) }
        // A new adapter drops the pages added by scrolling; the list is copied into a mutable one
        // so that later pages can be appended to it.
        evaluationAdapter = EvaluationAdapter(data.evaluation.orEmpty().toMutableList())
        binding.rvEvaluation.adapter = evaluationAdapter
        loadingMore = false
        DownloadManager.getInstance().addListener(downloadListener)
        refreshDownloadCount()
    }

    override fun onLoadRetry() {
    }

    /**
     * Reported on each call; the binding exists only after onCreateView, so the badge is refreshed
     * only then.
     */
    override fun onPrepared() {
        StatsReporter.send("浏览", "首页", "推荐")
        if (this::binding.isInitialized) refreshDownloadCount()
    }

    private fun setupViews() {
        binding.srlBody.setOnRefreshListener {
            reload = true
            startLoading()
        }
        binding.lvSearch.setOnClickListener { startActivity(Intent(it.context, GameSearchActivity::class.java)) }
        binding.etSearch.setOnClickListener { startActivity(Intent(it.context, GameSearchActivity::class.java)) }
        // The search icon searches the suggested word at once
        binding.ivSearch.setOnClickListener {
            // The hint is the suggested word when the data had a search title, and otherwise
            // whatever hint the layout set.
            startActivity(Intent(it.context, GameSearchActivity::class.java).putExtra("search", binding.etSearch.hint?.toString()))
        }
        // Started through downloadLauncher so that the badge is refreshed when the activity
        // returns.
        binding.ivDownload.setOnClickListener { downloadLauncher.launch(Intent(it.context, DownloadTasksActivity::class.java)) }

        @Suppress("UNCHECKED_CAST")
        (binding.bvTop as BannerViewPager<RecommendBannerData>).apply {
            setAdapter(BannerAdapter().apply {
                setItemClickListener { view, item -> DetailPageActivity.launcher.start(view.context, item.toGameItemData(), "游戏", 11000) }
            })
            setInterval(5000)
            // Autoplay follows the view's lifecycle and so stops with it.
            setLifecycleRegistry(viewLifecycleOwner.lifecycle)
            setAutoPlay(true)
            setIndicatorView(binding.indicatorBelow)
        }

        addNavigation(getString(R.string.recommend_nav_game), HomeGameActivity::class.java)
        addNavigation(getString(R.string.recommend_nav_app), HomeApplicationActivity::class.java)
        addNavigation(getString(R.string.recommend_nav_news), HomeNewsActivity::class.java)
        addNavigation("排行榜", GameRankActivity::class.java)
        addNavigation("在线玩", GameH5Activity::class.java)
        // Counts the children present now, the fixed entries included, so that bindCategories
        // removes only the categories that follow them.
        fixedNavigation = binding.llNavigation.childCount

        binding.ivDailyFind.setOnClickListener { startActivity(Intent(it.context, DailyFindActivity::class.java)) }

        // The position is ignored, and every list opens the same detail page for its item.
        val openDetail = { item: GameItemData, _: Int -> DetailPageActivity.launcher.start(requireContext(), item, "游戏", 11000) }
        binding.recommendSteam.setOnItemClickListener(openDetail)
        binding.recommendSteam.setOnItemButtonClickListener(this::onItemButtonClick)
        binding.recommendHotPro.setOnItemClickListener(openDetail)
        binding.recommendRank.setOnItemClickListener(openDetail)
        binding.recommendRank.setOnItemButtonClickListener(this::onItemButtonClick)
        binding.recommendRank.setOnMoreClickListener { startActivity(Intent(requireContext(), GameRankActivity::class.java)) }

        // More evaluations when the list reaches its end
        binding.rvEvaluation.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list can't scroll further down; this
                // fires on every scroll event, and loadMoreEvaluations ignores repeats.
                if (!recyclerView.canScrollVertically(1)) loadMoreEvaluations()
            }
        })
        // Snapshots for the shared elements of RecommendScrollDetailActivity keep their corners
        requireActivity().setExitSharedElementCallback(SnapshotCallback())
    }

    private fun addNavigation(title: String, activity: Class<*>) = addNavigation(title, Intent(requireContext(), activity))

    private fun addNavigation(title: String, intent: Intent): HomeRecommendNavItemBinding {
        // Attached to llNavigation (true), so the root gets LinearLayout.LayoutParams, which the
        // cast below relies on.
        val item = HomeRecommendNavItemBinding.inflate(layoutInflater, binding.llNavigation, true)
        item.navText.text = title
        // The entries share the spare width of the row, which scrolls when they don't fit
        item.rootView.layoutParams = (item.rootView.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            weight = 1f
        }
        // Each click starts the same Intent instance that was built when the entry was added.
        item.rootView.setOnClickListener { startActivity(intent) }
        return item
    }

    /** Each category of the home data opens its game list (its url carries the title and id); a reload puts them anew. */
    private fun bindCategories(nav: List<HomeData.NavigationData>) {
        // Removes the categories of the previous bind; for example, 5 fixed entries plus 3 old
        // categories give 8 children, and the 3 from index 5 are removed. On the first bind the
        // count is 0.
        binding.llNavigation.removeViews(fixedNavigation, binding.llNavigation.childCount - fixedNavigation)
        // The icon size, 32dp in pixels; at density 3 this is 96.
        val size = DensityUtil.dpToPx(requireContext(), 32F).toInt()
        for (entry in nav) {
            val text = addNavigation(entry.title, Intent(requireContext(), HomeGameCategoryActivity::class.java).setData(Uri.parse(entry.url))).navText
            // The image shows above the title
            Glide.with(text).load(entry.image).into(object : CustomTarget<Drawable>(size, size) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // setCompoundDrawables uses the drawable's own bounds, which must therefore be
                    // set here.
                    resource.setBounds(0, 0, size, size)
                    text.setCompoundDrawables(null, resource, null, null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // When Glide clears the request, its drawable is replaced by the placeholder,
                    // which may be null.
                    text.setCompoundDrawables(null, placeholder, null, null)
                }
            })
        }
    }

    private fun bindDailyFind(data: HomeData) {
        // Only the first entry's image is shown; a null or empty list hides the view.
        val image = data.dailyFind?.firstOrNull()?.image
        binding.ivDailyFind.visibility = if (image == null) View.GONE else View.VISIBLE
        image?.let { Glide.with(binding.ivDailyFind).load(it).into(ImageTargets.createTarget(binding.ivDailyFind)) }
    }

    private fun bindNews(news: List<HomeData.NewsData>?) {
        // The first news item fills the upper card and the second the lower one; a missing item
        // hides its card.
        bindNewsItem(news?.getOrNull(0), binding.ivBgNewsUp, binding.ivImageNewsUp, binding.tvNewsTitleUp, binding.tvNewsSubtitleUp)
        bindNewsItem(news?.getOrNull(1), binding.ivBgNewsDown, binding.ivImageNewsDown, binding.tvNewsTitleDown, binding.tvNewsSubtitleDown)
    }

    private fun bindNewsItem(item: HomeData.NewsData?, background: View, image: CornerImageView, title: TextView, subtitle: TextView) {
        // The card is the background's parent; both visibility and clicks apply to it.
        val frame = background.parent as View
        frame.visibility = if (item == null) View.GONE else View.VISIBLE
        if (item == null) return
        Glide.with(image).load(item.image).into(ImageTargets.createTarget(image))
        title.text = item.title
        subtitle.text = item.subtitle
        frame.setOnClickListener { NewsWebActivity.start(it.context, item.id.toString()) }
    }

    private fun bindScrollPreview(preview: RecommendScrollPreviewBinding, data: HomeData.HomeRecommendData?, icons: List<Bitmap>) {
        // The preview scrolls three rows of icons
        if (data == null || icons.size < 3) {
            preview.rootView.visibility = View.GONE
            return
        }
        preview.rootView.visibility = View.VISIBLE
        preview.title.text = data.title
        preview.scrollPreview.setData(icons)
        preview.rootView.setOnClickListener {
            // The bitmaps are handed over before the activity starts; the intent carries only the
            // data and the progress.
            RecommendScrollDetailActivity.presetIcons(icons)
            // Each view is paired with a transition name that has to match the name the detail
            // activity gives its own view.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                Pair(preview.scrollPreview, "recommendScrollDetailActivity:recommend_scroll"),
                Pair(preview.scrollBackground, "recommendScrollDetailActivity:background"),
                Pair(preview.scrollStub, "recommendScrollDetailActivity:body_scroll"),
                Pair(preview.title, "recommendScrollDetailActivity:title"))
            val intent = Intent(it.context, RecommendScrollDetailActivity::class.java)
                .putExtra("data", data)
                .putExtra("progress", preview.scrollPreview.startTimestamp)
            startActivity(intent, options.toBundle())
        }
    }

    /**
     * Converts the server items into list items; toItems runs on the main thread during binding.
     */
    private fun List<HomeItemData>.toItems() = map {
        it.toGameItemData().apply {
            // The button shows the state of a download already known
            DownloadManager.getInstance().getDownload(downloadUrl)?.let { download ->
                progress = download.fdownprogress
                // downtype follows DownloadManager: 1 downloading, 2 paused, 3 downloaded.
                status = download.downtype
            }
        }
    }

    private fun onItemButtonClick(item: GameItemData, pos: Int) {
        val manager = DownloadManager.getInstance()
        // Without a download url the game is only subscribed to, on its page
        if (item.downloadUrl.isNullOrEmpty()) {
            DetailPageActivity.launcher.start(requireContext(), item, "游戏", 11000)
            return
        }
        // Status 0 starts the download, or opens the url in a browser when isDown is false; 1
        // pauses, 2 resumes, and 3 or 5 installs. Any other status does nothing.
        when (item.status) {
            0 -> if (item.isDown) {
                // startDownload returns null when it accepts the task and otherwise a text, which
                // is toasted.
                manager.startDownload(null, item.toDownloadData())?.let { ToastUtil.makeToast(it).show() }
                // A new task raises the count at once, without waiting for an event.
                refreshDownloadCount()
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.downloadUrl)))
            }
            1 -> manager.pauseDownload(item.downloadUrl)
            2 -> manager.resumeDownload(item.downloadUrl)
            // install returns without action when activity is null, that is, when the fragment is
            // detached.
            3, 5 -> manager.install(activity, manager.getDownload(item.downloadUrl))
        }
    }

    private fun refreshDownloadCount() {
        // taskCount counts only unfinished tasks, those with downtype below 3.
        val count = DownloadManager.getInstance().taskCount
        binding.tvDownloadNumber.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.tvDownloadNumber.text = count.toString()
    }

    private fun loadMoreEvaluations() {
        // An empty list gives no cursor, and so nothing is loaded.
        val adapter = evaluationAdapter ?: return
        val time = adapter.evaluations.lastOrNull()?.time ?: return
        if (loadingMore) return
        loadingMore = true
        adapter.showLoadMore()
        getScope().launch {
            // Asks for the evaluations that follow the time of the last one shown.
            val more = withContext(Dispatchers.IO) { InstallerApi.getEvaluationList(time) }.data
            // Appends the new page; the next scroll to the end uses its last time as the cursor.
            adapter.addEvaluations(more)
            // After the last page nothing more is asked for
            loadingMore = more.isNullOrEmpty()
        }
    }

    /**
     * The scroll and background snapshots carry their corner radii, which the detail's enter
     * callback reads.
     */
    private class SnapshotCallback : SharedElementCallback() {
        /**
         * Only the scroll view and the corner image get a custom snapshot; other views use the
         * default.
         */
        override fun onCaptureSharedElementSnapshot(sharedElement: View, viewToGlobalMatrix: Matrix, screenBounds: RectF): Parcelable? {
            val key = when (sharedElement) {
                is RecommendScrollView -> "scroll"
                is CornerImageView -> "bg"
                else -> return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds)
            }
            // The radii are read from the view so that the detail side can draw the bitmap with
            // the same rounding.
            val corners = if (sharedElement is RecommendScrollView) sharedElement.getCornerRadius() else (sharedElement as CornerImageView).corners
            // The bitmap matches the view's current size, in ARGB_8888.
            val bitmap = Bitmap.createBitmap(sharedElement.width, sharedElement.height, Bitmap.Config.ARGB_8888)
            sharedElement.draw(Canvas(bitmap))
            return Bundle().apply {
                // The keys embed "scroll" or "bg", and the detail's enter callback reads them back
                // under the same names.
                putFloatArray("recommendScrollDetailActivity:sharedElement:snapshot:$key:corner", corners)
                putParcelable("recommendScrollDetailActivity:sharedElement:snapshot:$key:bitmap", bitmap)
            }
        }
    }
}
