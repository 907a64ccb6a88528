/*
 * Shows one game comment with its replies and lets the user like it or reply to it. launch passes
 * the comment and the game item as Parcelable extras and starts the screen for a result. onCreate
 * reads both and fills the header, then populateReplyPreview builds a divider plus one row per
 * reply from the comment's replyList. Liking calls InstallerApi on the IO dispatcher and updates
 * the icon and count on Main. Replying opens CommentReplyPopup, whose dismissal sets RESULT_OK and
 * rebuilds the reply rows from the same in-memory replyList, as refresh and see-more also do.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.ScopeActivity
import app.detail.comment.InstallerApi
import app.user.LoginManager
import e.a.a.launcher.DensityUtil
import app.ui.CommentReplyPopup
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentDetailActivity : ScopeActivity() {

    companion object {

        fun launch(fragment: Fragment,
                   gameItem: GameItemData,
                   comment: GameCommentData,
                   requestCode: Int) {

            fragment.startActivityForResult(Intent(fragment.requireContext(), CommentDetailActivity::class.java).also {
                it.putExtra("comment", comment)
                it.putExtra("itemData", gameItem)
            }, requestCode)

            // The enter animation is set on the host activity right after the start request.
            fragment.activity?.overridePendingTransition(
                R.anim.right_translate_in,
                R.anim.no_anim)
        }
    }

    private lateinit var mGameItemData: GameItemData
    private lateinit var mCommentData: GameCommentData

    /**
     * Divider height and top margin in pixels, computed from 8dp in populateComment. It stays 0
     * until then.
     */
    private var replyMargin = 0

    /**
     * Overridden so that every finish call, including the back arrow, slides the screen out to the
     * right.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(
            0,
            R.anim.right_translate_out)
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * Only rebuilds the reply rows from data already held. Nothing new is fetched.
     */
    private fun onSeeMoreClick(){

        refreshReplyPreview()
    }

    private fun onReplyClick() {
        // Any result other than true opens nothing.
        when (LoginManager.ensureLogin(this)) {
            true -> showReplyInput(mCommentData.userName)
            else -> return
        }
    }

    private fun onLikeClick() {
        // A comment already liked is not sent again, so this screen cannot raise the count twice.
        if (mCommentData.isLiked) {
            return
        }

        launch(Dispatchers.IO) {
            InstallerApi.likeComment(mCommentData.id).also { response ->
                if (response.code == 0 && response.data == true) {
                    mCommentData.apply {
                        likeCount += 1
                        insertIsLiked(mGameItemData.id)
                    }
                } else {
                    // Failures with a null or empty msg stay silent. Any other msg is shown as a
                    // toast.
                    response.msg?.let { msg ->
                        if (msg.isEmpty()) {
                            return@let
                        }

                        // Already voted on: mark it as liked locally as well
                        if (msg.contains("已顶踩")) {
                            mCommentData.insertIsLiked(mGameItemData.id)
                        }

                        launch(Dispatchers.Main) {
                            Toast.makeText(this@CommentDetailActivity, response.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            // Runs whatever the outcome, so the icon and count reflect any local change made
            // above.
            launch(Dispatchers.Main) {
                findViewById<ImageView>(R.id.iv_like).setImageResource(if (mCommentData.isLiked)
                    R.mipmap.ic_like_on
                else
                    R.mipmap.ic_like_off)

                findViewById<TextView>(R.id.tv_like_count).text = mCommentData.likeCount.toString()
            }
        }
    }

    private fun onRefreshList() {
        refreshReplyPreview()
    }

    private fun onReplyItemClick(replyData: GameCommentData) {
        showReplyInput(replyData.userName)
    }

    /**
     * A non-null replyTo passes this comment as the reply target. With null, the popup gets no
     * parent comment.
     */
    private fun showReplyInput(replyTo: String?) {
        CommentReplyPopup(
            this,
            mGameItemData,
            if (replyTo != null) mCommentData else null,
            replyTo,
            this).apply {

            showAtLocation(findViewById<View>(R.id.rl_root), Gravity.BOTTOM, 0, 0)
            // runs only after a reply was sent: the comment list reloads on return
            setOnDismiss {
                setResult(RESULT_OK)
                refreshReplyPreview()
            }
        }
    }

    /**
     * Reuses the comment row layout but hides its like, reply and nested preview controls. This
     * leaves only the caller's click handler active on a reply row.
     */
    private fun createReplyView(replyData: GameCommentData): View {
        val view = View.inflate(this, R.layout.item_comment, null)
        view.findViewById<CornerImageView>(R.id.iv_avatar).let {
            Glide.with(it).load(replyData.avatar).into(it)
        }
        view.findViewById<TextView>(R.id.tv_name).text = replyData.userName
        view.findViewById<TextView>(R.id.tv_time).text = replyData.addTime
        view.findViewById<TextView>(R.id.tv_content).text = replyData.comment
        view.findViewById<TextView>(R.id.tv_like_count).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_like).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_reply_count).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_reply).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.ll_reply_preview).visibility = View.GONE
        return view
    }

    private fun populateComment() {
        // Must be set before populateReplyPreview runs, because that method sizes the divider with
        // it.
        replyMargin = DensityUtil.dpToPx(this, 8f).toInt()

        findViewById<CornerImageView>(R.id.iv_avatar).let {
            Glide.with(it).load(mCommentData.avatar).into(it)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeActivity()
        }
        findViewById<TextView>(R.id.tv_name).text = mCommentData.userName
        findViewById<TextView>(R.id.tv_time).text = mCommentData.addTime
        findViewById<TextView>(R.id.tv_content).text = mCommentData.comment
        findViewById<ImageView>(R.id.iv_like).let {
            it.setImageResource(if (mCommentData.isLiked)
                R.mipmap.ic_like_on
            else
                R.mipmap.ic_like_off)
        }
        findViewById<TextView>(R.id.tv_like_count).text = mCommentData.likeCount.toString()
        // A null replyList counts as zero replies.
        findViewById<TextView>(R.id.tv_reply_count).text = (mCommentData.replyList?.size ?: 0).toString()
        findViewById<TextView>(R.id.tv_see_more).setOnClickListener {
            onSeeMoreClick()
        }
        findViewById<ImageView>(R.id.iv_reply).setOnClickListener {
            onReplyClick()
        }
        findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            onLikeClick()
        }
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            onRefreshList()
        }

        populateReplyPreview()
    }

    private fun populateReplyPreview() {
        // A null or empty list adds neither the divider nor any rows.
        mCommentData.replyList?.takeIf { it.isNotEmpty() }?.let { replyList ->
            findViewById<LinearLayout>(R.id.ll_reply_preview).also { list ->

                list.addView(ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, replyMargin).also {
                        it.topMargin = replyMargin
                    }
                    setImageResource(R.color.color_gray_f2)
                })

                replyList.forEach { replyData ->
                    list.addView(createReplyView(replyData).apply {
                        setOnClickListener {
                            onReplyItemClick(replyData)
                        }
                    })
                }
            }
        }
        // Runs on every path, including empty lists, so a pull-to-refresh spinner always stops.
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
    }

    private fun refreshReplyPreview() {
        // Clearing first keeps repeated refreshes from stacking duplicate dividers and reply rows.
        findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()

        populateReplyPreview()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comment_detail)

        // Missing extras end onCreate early. The layout stays empty and no listeners are attached,
        // so the unset lateinit fields are never read.
        mCommentData = intent.getParcelableExtra<GameCommentData>("comment") ?: return
        mGameItemData = intent.getParcelableExtra("itemData") ?: return

        populateComment()
    }
}
