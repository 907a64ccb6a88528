/*
 * Shows the logged-in user's collected games in a list with pull-to-refresh and keeps it in step
 * with the server. loadCollection fetches the list through InstallerApi on the IO dispatcher and
 * hands it to GameCollectAdapter. It runs on the first display, on a pull-to-refresh, after a
 * successful delete, and on return from the detail page. collectJob and loadJob let only one
 * delete request and one load run at a time.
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
import app.detail.comment.InstallerApi
import app.user.LoginManager
import e.a.a.launcher.DensityUtil
import app.ui.DividerItemDecoration
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyCollectionActivity : ScopeActivity() {
    override fun finish() {
        super.finish()
        // Passing 0 as the enter animation means only the exit slide plays, and it applies on
        // every finish path, including the back icon.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    companion object {
        /**
         * Lets onActivityResult recognise a return from DetailPageActivity started by an item tap.
         */
        private const val DETAILED_PAGE_REQUEST_CODE = 12345
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val rvCollection = findViewById<RecyclerView>(R.id.rv_collection)
        rvCollection.adapter = GameCollectAdapter().apply {
            // Opens the detail page for the tapped entry with a fixed source label and the request
            // code, so the list reloads afterwards.
            setOnItemClickListener { data, _ ->
                DetailPageActivity.launcher.start(
                    this@MyCollectionActivity,
                    data.toGameItemData(),
                    "我的收藏",
                    DETAILED_PAGE_REQUEST_CODE
                )
            }
            setOnDeleteClickListener { data, _ ->
                if (collectJob?.isActive != true) {
                    collectJob = launch {
                        val result = async(Dispatchers.IO) {
                            InstallerApi.modifyCollection(
                                LoginManager.loginInfo.token,
                                1,
                                data.id,
                                1
                            )
                        }
                        // The list reloads only when the server reports success; on failure the
                        // row stays and nothing is shown to the user.
                        if (result.await().status) {
                            loadCollection()
                        }
                    }
                }
            }
        }
        rvCollection.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The divider is 1dp high, converted to pixels for this screen's density, and drawn in the
        // gray colour resource.
        val divider = DividerItemDecoration(
            DensityUtil.dpToPx(rvCollection.context, 1F).toInt(),
            0,
            false,
            true,
            rvCollection.resources.getColor(R.color.color_gray_f2)
        )
        rvCollection.addItemDecoration(divider)
        // loadCollection clears the spinner when its job finishes, so a refresh that arrives while
        // a load is already running still stops once that load completes.
        findViewById<SwipeRefreshLayout>(R.id.srl_collection).setOnRefreshListener {
            loadCollection()
        }
        // initViews runs from onCreate on the main thread, so this block runs immediately rather
        // than being posted.
        runOnUiThread {
            loadCollection()
        }
    }

    private var collectJob: Job? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads whatever resultCode is returned, so collection changes made on the
        // detail page show up here.
        if (requestCode == DETAILED_PAGE_REQUEST_CODE) {
            loadCollection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        initViews()
    }

    private var loadJob: Job? = null

    private fun loadCollection() {
        // While a load is in flight, a new call returns at once instead of starting a parallel
        // request.
        if (loadJob?.isActive == true) {
            return
        }
        loadJob = launch {
            val list = async(Dispatchers.IO) {
                InstallerApi.getCollectionList(LoginManager.loginInfo.token)
            }.await()
            // A null result shows the empty-state text and leaves the adapter's items as they
            // were.
            if (list == null) {
                findViewById<TextView>(R.id.tv_no_collection).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_no_collection).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_collection).adapter?.run {
                    (this as GameCollectAdapter).setItems(list)
                }
            }
            // The spinner is cleared in both branches.
            findViewById<SwipeRefreshLayout>(R.id.srl_collection).isRefreshing = false
        }
    }
}
