/*
 * Shows a paged list of small games with pull-to-refresh, load-more and a class filter. load()
 * fetches the first page. onLoadReady then wires the list only if that fetch produced games.
 * Refresh, load-more and a filter choice all go through launchPageLoad, which keeps at most one
 * tracked request and runs requestPage on the IO dispatcher. requestPage replaces or extends the
 * shared games list, merges any class names into classifications, and notifies the adapter. The
 * popup reads classifications and selectedClassId when it opens.
 */
package app.ui.h5game

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.LateInitFragment
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.network.StatsReporter
import app.ui.DividerItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.H5GameSimpleData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.Glide

class H5SmallGameFragment : LateInitFragment() {

    /**
     * This map is filled only from first-page responses and is never cleared, so class entries
     * from earlier responses stay available to the popup.
     */
    private val classifications = HashMap<String, String>()
    /**
     * This is the last launched page request. launchPageLoad checks it before starting another.
     */
    private var loadJob: Job? = null
    private var filterPopup: ClassFilterPopup? = null
    /**
     * An empty string means no class filter. Refresh and load-more reuse this value.
     */
    private var selectedClassId = ""
    /**
     * This list backs GameAdapter and is changed only on the main thread inside requestPage.
     */
    private val games = ArrayList<H5GameSimpleData>()
    private val adapter = GameAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_h5_small_game, container, false)
    }

    override fun onPrepared() {
        StatsReporter.send("浏览", "在线玩", "小游戏")
    }

    override suspend fun load() {
        requestPage(1)
    }

    /**
     * If the first fetch produced no games, the list is never given its adapter or listeners and
     * the error view is shown instead.
     */
    override fun onLoadReady() {
        if (games.isEmpty()) {
            showLoadError()
            return
        }
        val rv = view!!.findViewById<XRecyclerView>(R.id.rv_h5_small)
        rv.setAdapter(adapter)
        rv.verticalLayoutManager(rv.context)
        rv.addItemDecoration(DividerItemDecoration(DensityUtil.dpToPx(rv.context, 12f).toInt(), DividerItemDecoration.VERTICAL, drawFirst = true, drawLast = true))
        rv.setOnRefreshAndLoadMoreListener(object: XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                launchPageLoad(1, selectedClassId)
            }

            override fun onLoadMore(page: Int) {
                launchPageLoad(page, selectedClassId)
            }
        })
        rv.useDefLoadMoreView()
        // The swipe gesture is forwarded to the list's refreshData.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_body).setOnRefreshListener(this::onRefreshTriggered)
    }

    override fun onLoadRetry() {
    }

    private fun onRefreshTriggered() {
        val rv = view!!.findViewById<XRecyclerView>(R.id.rv_h5_small)
        rv.refreshData()
    }

    fun showClassFilter(anchor: View, filter: View) {
        // While a previous popup is still sliding out, a new tap is ignored.
        if (filterPopup?.dismissing == true) return
        // A new popup is built on each open, preselecting the current class and using the
        // fragment's mask view.
        filterPopup = ClassFilterPopup(anchor, view!!.findViewById(R.id.iv_mask), classifications, selectedClassId).apply {
            // The filter view is marked selected only for a non-empty class id. The list then
            // reloads from page 1 with that id.
            onClassSelected = {
                selectedClassId = it
                filter.isSelected = it.length > 0
                launchPageLoad(1, it)
            }
            show()
        }
    }

    /**
     * A running request blocks later pages, so load-more for page 3 is dropped. A page-1 request
     * instead cancels the running request and replaces it.
     */
    fun launchPageLoad(page: Int, classId: String = "") {
        if (loadJob?.isActive == true) {
            // Only a reload of the first page replaces a running request
            if (page != 1) return
            loadJob?.cancel()
        }
        loadJob = scope.launch(Dispatchers.IO) {
            requestPage(page, classId)
        }
    }

    /**
     * Performs the network call on the calling thread and then updates the UI on the main thread
     * within the same coroutine, so a cancelled request changes nothing; callers other than load()
     * run it on Dispatchers.IO.
     */
    suspend fun requestPage(page: Int, classId: String = "") {
        val result = H5GameRepository.fetchPage(1, page, classId)
        withContext(Dispatchers.Main) {
            val data = result.data
            // Success requires a true status and a non-empty list. An empty list with no message
            // falls through to the generic error branch.
            if (result.status && data != null && !data.list.isNullOrEmpty()) {
                if (page == 1) {
                    data.classifications?.let {
                        classifications.putAll(it)
                    }
                    games.clear()
                    games.addAll(data.list)
                    adapter.notifyDataSetChanged()
                    view!!.findViewById<XRecyclerView>(R.id.rv_h5_small).setPage(1, 999)
                    view!!.findViewById<XRecyclerView>(R.id.rv_h5_small).scrollToPosition(0)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
                } else {
                    // With 20 games shown and 10 arriving, rows 20 to 29 are reported as inserted.
                    val insertStart = games.size
                    games.addAll(data.list)
                    adapter.notifyItemRangeInserted(insertStart, data.list.size)
                    view!!.findViewById<XRecyclerView>(R.id.rv_h5_small).setPage(page, 999)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
                }
            } else if (!result.msg.isNullOrEmpty()) {
                // The list is told the previous page, so a failed page 3 leaves it at page 2.
                view!!.findViewById<XRecyclerView>(R.id.rv_h5_small).setPage(page - 1, 999)
                ToastUtil.makeToast(result.msg, Toast.LENGTH_LONG).show()
                adapter.notifyDataSetChanged()
                view!!.findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
            } else {
                view!!.findViewById<XRecyclerView>(R.id.rv_h5_small).setPage(page - 1, 999)
                ToastUtil.makeToast("网络连接错误", Toast.LENGTH_LONG).show()
                adapter.notifyDataSetChanged()
                view!!.findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
            }
        }
    }

    /**
     * This is an inner class because it reads the fragment's games list directly.
     */
    inner class GameAdapter : RecyclerView.Adapter<GameViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GameViewHolder {
            val context = viewGroup.context
            return GameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_h5_small_game, viewGroup, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            Glide.with(holder.cover)
                    .load(games[position].cover)
                    .into(ImageTargets.createCornerTarget(holder.cover, aspectRatio = Float.MAX_VALUE))

            holder.titleView.text = games[position].title
            // The hit count is appended directly after the text, with no separator.
            holder.popularityView.text = "人气" + games[position].hits

            // The click handler captures the bind position rather than reading it at click time.
            holder.itemView.setOnClickListener {
                onItemClick(holder, position)
            }
        }

        override fun getItemCount(): Int {
            return games.size
        }
    }

    private fun onItemClick(holder: RecyclerView.ViewHolder, position: Int) {
        H5DetailActivity.start(holder.itemView.context, 1, games[position].id)
    }

    /**
     * The three child views are looked up once per holder and reused on every bind.
     */
    class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover = itemView.findViewById<CornerImageView>(R.id.iv_image)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val popularityView = itemView.findViewById<TextView>(R.id.tv_popularity)
    }
}
