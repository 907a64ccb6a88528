/*
 * Shows one game's comments inside a detail-page card and lets the user reply to and like them.
 * newInstance packs two heights and the game data into arguments, and onCreateView reads them back
 * and gives the root view the not-init height. The suspend load fetches only page 1, while
 * onLoadReady sizes the card, builds the adapter and wires refresh and paging. mFirstPageData is
 * the shared state: it stays uninitialized while no comments exist, and every later path checks
 * it. Retry, activity results, pull-to-refresh and the reply popup all end in refreshData on the
 * list.
 */
package app.detail.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.droidlover.xrecyclerview.XRecyclerView

import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.xiawaninstall.tool.R

import app.ui.base.LateInitFragment
import app.install.adapter.CommentAdapter
import app.user.LoginManager
import app.ui.CommentReplyPopup
import app.ui.DividerItemDecoration
import e.a.a.launcher.DensityUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentFragment : LateInitFragment() {
    companion object {
        private const val ARGUMENT_NOT_INIT_HEIGHT = "ARGUMENT_NOT_INIT_HEIGHT"
        private const val ARGUMENT_HEIGHT = "ARGUMENT_HEIGHT"
        private const val ARGUMENT_GAME_ITEM_DATA = "ARGUMENT_GAME_ITEM_DATA"

        /**
         * notInitHeight sizes the view before comments arrive; height is applied only once a
         * non-empty first page exists.
         */
        fun newInstance(notInitHeight: Int, height: Int, data: GameItemData): CommentFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_NOT_INIT_HEIGHT, notInitHeight)
            args.putInt(ARGUMENT_HEIGHT, height)
            args.putParcelable(ARGUMENT_GAME_ITEM_DATA, data)
            val fragment = CommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreateView; its id keys every comment request and every liked-state record.
     */
    private lateinit var mGameItemData: GameItemData
    private var cardHeight = 0
    /**
     * Assigned only when page 1 returns comments, so a later empty result leaves the earlier list
     * in place.
     */
    private lateinit var mFirstPageData: List<GameCommentData>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // With no game data the elvis returns null from onCreateView itself, so no view is
            // created.
            mGameItemData = it.getParcelable<GameItemData>(ARGUMENT_GAME_ITEM_DATA) ?: return null
            cardHeight = it.getInt(ARGUMENT_HEIGHT)
            val notInitHeight = it.getInt(ARGUMENT_NOT_INIT_HEIGHT)
            val view = inflater.inflate(R.layout.fragment_detail_page_comment, container, false)
            view.layoutParams = view.layoutParams.apply {
                height = notInitHeight
            }
            return view
        }
        return null
    }

    /**
     * A null data field or an empty list leaves mFirstPageData untouched, so an uninitialized
     * property means no comments.
     */
    override suspend fun load() {
        GameCommentData.queryLikeList()
        //评论有多页，这里只加载第一页，剩下的数据在列表加载的时候加载
        val list = InstallerApi.getCommentList(mGameItemData.id, 1).data?.list
        if (!list.isNullOrEmpty()) {
            mFirstPageData = list
        }
    }

    /**
     * The spinner turns on first; each branch below either ends in refreshData or turns the
     * spinner off itself.
     */
    override fun onLoadRetry() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = true
        // 如果预加载过数据，直接显示；否则重新加载
        if (::mFirstPageData.isInitialized) {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        } else {
            scope.launch {
                launch(Dispatchers.IO) {
                    // join makes onLoadReady run only after load has finished, so its
                    // isInitialized check sees the fetched page.
                    load()
                }.join()
                onLoadReady()
                // Still without a first page, no list refresh follows to end the spinner.
                if (!::mFirstPageData.isInitialized) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                }
                launch(Dispatchers.Main) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12000 is the request code passed to CommentDetailActivity.launch below. RESULT_OK
        // reloads from the server, and any other result only redraws rows already held in memory.
        if (requestCode == 12000 || requestCode == 33333) {
            val xrvComment = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
            if (resultCode == Activity.RESULT_OK) {
                xrvComment.refreshData()
            } else {
                xrvComment.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onLoadReady() {
        // Without a first page, no adapter or listeners are installed. The direct reads of
        // mFirstPageData in onRefresh and in the delayed post rely on this.
        if (!::mFirstPageData.isInitialized) return
        //隐藏没有评论的提示
        requireView().findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE
        //设置实际显示时的高度
        view?.let {
            it.layoutParams = it.layoutParams.apply {
                height = cardHeight
            }
        }
        val xrvComment = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
        val commentAdapter = CommentAdapter(xrvComment.context).apply {
            // Stable ids let RecyclerView keep row identity across the many notifyDataSetChanged
            // calls below.
            setHasStableIds(true)
            //点击了回复
            setOnReplyClickListener { commentData, _ ->
                if (LoginManager.ensureLoginFragment(this@CommentFragment)) {
                    showReplyDialog(commentData, commentData.userName)
                }
            }
            //点击了回复详情
            setOnItemClickListener { commentData, _ ->
                CommentDetailActivity.launch(this@CommentFragment, mGameItemData, commentData, 12000)
            }
            //点击了回复的回复
            setOnSubReplyClickListener { commentData, replyData ->
                if (LoginManager.ensureLoginFragment(this@CommentFragment)) {
                    // A sub-reply keeps the parent comment but addresses the author of the reply
                    // that was tapped.
                    showReplyDialog(commentData, replyData.userName)
                }
            }
            setOnLikeClickListener { data, likeImageView ->
                //点赞 + 1
                if (!data.isLiked) {
                    scope.launch(Dispatchers.IO) {
                        val response = InstallerApi.likeComment(data.id)
                        // Only code 0 with data true counts as success. The count is then raised
                        // locally rather than refetched, and the liked state is stored under this
                        // game's id.
                        if (response.code == 0 && response.data == true) {
                            data.likeCount += 1
                            data.insertIsLiked(mGameItemData.id)

                            launch(Dispatchers.Main) {
                                likeImageView.setImageResource(
                                    if (data.isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off
                                )
                                notifyDataSetChanged()
                            }
                        } else if (!response.msg.isNullOrEmpty()) {
                            // A message containing this marker is treated as an earlier like: the
                            // state is stored and the icon updated without raising the count. The
                            // message is shown as a toast either way.
                            if (response.msg!!.contains("已顶踩")) {
                                data.insertIsLiked(mGameItemData.id)

                                launch(Dispatchers.Main) {
                                    likeImageView.setImageResource(
                                        if (data.isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off
                                    )
                                }
                            }
                            launch(Dispatchers.Main) {
                                Toast.makeText(xrvComment.context, response.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }
        xrvComment.setAdapter(commentAdapter)
        xrvComment.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                scope.launch {
                    // Reuses load, so a refresh re-reads the like list and page 1 before the rows
                    // are replaced.
                    launch(Dispatchers.IO) {
                        load()
                    }.join()
                    if (mFirstPageData.isEmpty()) {
                        //没有数据了
                        xrvComment.setPage(1, 1)
                    } else {
                        //重新加载
                        commentAdapter.setData(mFirstPageData)
                        // A full page is taken as 10 comments: fewer than 10 marks page 1 as the
                        // last, otherwise 999 leaves further pages open. With 7 comments the call
                        // is setPage(1, 1); with 10 it is setPage(1, 999).
                        xrvComment.setPage(1, if (mFirstPageData.size < 10) 1 else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                }
            }

            override fun onLoadMore(page: Int) {
                scope.launch {
                    // Fetches the requested page directly; load only ever covers page 1.
                    val newData = scope.async(Dispatchers.IO) {
                        InstallerApi.getCommentList(mGameItemData.id, page)
                    }.await().data?.list
                    if (newData.isNullOrEmpty()) {
                        //没有数据了
                        xrvComment.setPage(page - 1, page - 1)
                    } else {
                        //加载到数据了
                        commentAdapter.addData(newData)
                        // Same 10-per-page rule as the first page: page 3 returning 4 items gives
                        // setPage(3, 3), and 10 items gives setPage(3, 999).
                        xrvComment.setPage(page, if (newData.size < 10) page else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                }
            }
        })
        // The divider is 3 dp thick in the gray color resource.
        xrvComment.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dpToPx(xrvComment.context, 3f).toInt(), 0, false, false, xrvComment.resources.getColor(
                    R.color.color_gray_f2
                )
            )
        )
        xrvComment.verticalLayoutManager(xrvComment.context)
        xrvComment.useDefLoadMoreView()
        //延迟后再设置一次第一页数据
        xrvComment.postDelayed({
            commentAdapter.setData(mFirstPageData)
            xrvComment.setPage(1, if (mFirstPageData.size < 10) 1 else 999)
        }, 100L)
        // The pull gesture goes through the list's refreshData, the same path that retry and
        // activity results use.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }
    }

    /**
     * A null reviewer also drops the parent comment, so the popup gets neither a target nor a
     * name.
     */
    private fun showReplyDialog(parentCommentData: GameCommentData, reviewer: String?) {
        //回复评论
        CommentReplyPopup(
            requireActivity(),
            mGameItemData,
            if (reviewer == null) null else parentCommentData,
            reviewer,
            scope
        ).apply {
            // The popup opens at the bottom of the fragment's view, and closing it in any way
            // refreshes the comment list.
            showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            setOnDismiss {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
            }
        }
    }
}
