/*
 * Lists the user's subscribed games and lets the user open a game's detail page or cancel a
 * subscription. The list loads when the screen is created and again on pull-to-refresh, after a
 * successful cancel, and on return from the detail page. Every one of these paths goes through
 * loadSubscribes, which fetches with the login token on the IO dispatcher and hands the items to
 * the GameCollectAdapter. refreshJob and collectJob each allow at most one load and one cancel
 * request to be active at a time.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.ScopeActivity
import app.install.adapter.GameCollectAdapter
import e.a.a.launcher.DensityUtil
import app.detail.comment.InstallerApi
import app.user.LoginManager
import app.ui.DividerItemDecoration
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MySubscribeActivity : ScopeActivity() {

    companion object {
    }

    private var refreshJob: Job? = null
    private var collectJob: Job? = null

    /**
     * Plays the slide-out exit animation on every close, including the finish call made by the
     * back button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscribe)
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_subscribe)

        val adapter = GameCollectAdapter()
        adapter.setOnItemClickListener { item, pos -> jumpToDetail(item, pos) }
        adapter.setOnDeleteClickListener { item, pos -> cancelCollect(item, pos) }
        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A 1dp divider in the color_gray_f2 color, converted to whole pixels, separates the rows.
        recyclerView.addItemDecoration(DividerItemDecoration(DensityUtil.dpToPx(recyclerView.context, 1f).toInt(), 0, false, true, recyclerView.resources.getColor(
            R.color.color_gray_f2)))

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.srl_subscribe)
        refreshLayout.setOnRefreshListener {
            onSwipeRefresh(refreshLayout)
        }

        // This runs from onCreate on the main thread, so runOnUiThread executes the first load
        // immediately rather than posting it for later.
        runOnUiThread {
            refreshOnStart(refreshLayout)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun refreshOnStart(refreshLayout: SwipeRefreshLayout) {
        loadSubscribes()
    }

    private fun loadSubscribes() {
        // While a load is still active, any further request is dropped instead of queued, whether
        // it comes from a swipe, a successful cancel or a return from the detail page.
        if (refreshJob?.isActive == true)
            return

        refreshJob = launch {
            val data = async(Dispatchers.IO) {
                InstallerApi.getFavoriteCollectionList(LoginManager.loginInfo.token)
            }.await()

            // Only a null result shows the empty-state text. Any non-null list, even an empty one,
            // goes to the adapter and hides that text.
            if (data == null) {
                val noSubscribe = findViewById<TextView>(R.id.tv_no_subscribe)
                noSubscribe.visibility = View.VISIBLE
            } else {
                val noSubscribe = findViewById<TextView>(R.id.tv_no_subscribe)
                noSubscribe.visibility = View.GONE

                val recyclerView = findViewById<RecyclerView>(R.id.rv_subscribe)
                val adapter = recyclerView.adapter as GameCollectAdapter?
                adapter?.setItems(data)
            }
            // The refresh spinner is cleared after both outcomes, so a pull-to-refresh ends here
            // once the fetch returns.
            val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.srl_subscribe)
            refreshLayout.isRefreshing = false
        }
    }

    private fun onSwipeRefresh(refreshLayout: SwipeRefreshLayout) {
        loadSubscribes()
    }

    private fun jumpToDetail(item: GameCollectItemData, pos: Int) {
        // Request code 12345 must match the check in onActivityResult for the return from the
        // detail page to reload the list.
        DetailPageActivity.launcher.start(this, item.toGameItemData(), "我的预约", 12345)
    }

    private fun refreshFromCollect() {
        loadSubscribes()
    }

    private fun cancelCollect(item: GameCollectItemData, pos: Int) {
        // A second delete tap while a cancel request is still active is ignored.
        if (collectJob?.isActive == true)
            return

        collectJob = launch {
            val result = async(Dispatchers.IO) {
                InstallerApi.modifyCollection(LoginManager.loginInfo.token, 2, item.id, 1)
            }.await()

            // The list reloads only on a successful status; a failed cancel leaves the list as it
            // is and shows nothing.
            if (result.status) {
                refreshFromCollect()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the detail page opened above reloads the list
        if (requestCode == 12345) {
            refreshFromCollect()
        }
    }
}
