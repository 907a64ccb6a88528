/*
 * Shows the detail page of one H5 game, identified by a type and an id passed as intent extras.
 * Navigator.start packs those extras, and initData reads them back under the same keys. It then
 * fetches the detail off the main thread in the activity's coroutine scope. On success the result
 * is kept in mData and bindData fills the views and removes the loading overlay. On failure a
 * retry view is shown whose click runs initData again. Clicking a recommended or hot game reopens
 * this activity for that game with the current type.
 */
package com.jaldevex.install.ui.home.h5game

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ScopeActivity
import app.install.adapter.PictureAdapter
import app.ui.h5game.H5GameRepository
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.view.ext.getChildView
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.widget.ScoreStar
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class H5DetailActivity : ScopeActivity() {

    companion object Navigator {
        /**
         * The keys "type" and "id" must match the ones initData reads, or the new screen rejects
         * its arguments and closes.
         */
        fun start(context: Context, type: Int, id: String) {
            Intent(context, H5DetailActivity::class.java).apply {
                putExtra("type", type)
                putExtra("id", id)
            }.run {
                context.startActivity(this)
                // The slide-in transition is applied only when the caller is an AppCompatActivity;
                // other contexts open the screen without it.
                if (context is androidx.appcompat.app.AppCompatActivity) {
                    context.overridePendingTransition(
                        R.anim.right_translate_in,
                        R.anim.no_anim
                    )
                }
            }
        }
    }

    /**
     * Stays -1 until initData reads the extra; any negative value is treated as invalid input.
     */
    private var type = -1
    /**
     * Assigned only after a successful fetch, so the start button's click handler depends on
     * loading having finished.
     */
    private lateinit var mData: H5GameDetailData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_detail)
        // Listeners are set before any data exists; the click lambdas read mData and type only
        // when they fire.
        initListeners()
        initData()
    }

    private fun initListeners() {
        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val rvPicture = findViewById<RecyclerView>(R.id.rv_picture)
        // The screenshot strip scrolls horizontally, with 8dp between items plus edge padding from
        // SpacingItemDecoration.
        rvPicture.layoutManager = LinearLayoutManager(rvPicture.context, LinearLayoutManager.HORIZONTAL, false)
        rvPicture.addItemDecoration(
            SpacingItemDecoration(
                rvPicture,
                DensityUtil.dpToPx(rvPicture.context, 8f).toInt()
            )
        )

        findViewById<RecommendLine>(R.id.rl_recommend).setOnItemClickListener { item, position ->
            Navigator.start(this, type, item.id)
        }
        
        findViewById<RecommendLine>(R.id.rl_hot).setOnItemClickListener { item, position ->
            Navigator.start(this, type, item.id)
        }

        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            WebActivity.launch(this, mData.url)
        }
    }

    private fun initData() {
        type = intent.getIntExtra("type", -1)
        val id = intent.getStringExtra("id")
        // A negative type or a null or empty id shows an error toast and closes the screen; the
        // return stops the fetch from starting.
        if (type < 0 || id.isNullOrEmpty()) {
            ToastUtil.makeToast("参数错误").show()
            finish()
            return
        }

        // The repository call runs on Dispatchers.IO, and the view work below runs after
        // withContext returns, back in the launching context.
        launch {
            val result = withContext(Dispatchers.IO) {
                H5GameRepository.fetchGameDetail(type, id)
            }

            // Success needs both a true status and non-null data; otherwise any non-empty message
            // is toasted and the retry view appears.
            if (result.status && result.data != null) {
                mData = result.data
                bindData()

            } else {
                val msg = result.msg
                if (!msg.isNullOrEmpty()) {
                    ToastUtil.makeToast(msg).show()
                }

                showRetry()
            }
        }
    }

    private fun showRetry() {
        findViewById<android.widget.FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
        findViewById<android.widget.ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.VISIBLE
        // Each failure sets this listener again, and each click hides the retry text, shows the
        // spinner and starts a fresh fetch through initData.
        findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener {
            // 隐藏重试提示
            findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
            findViewById<android.widget.ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE

            // 重新加载数据
            initData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        findViewById<CornerImageView>(R.id.iv_icon).run {
            com.bumptech.glide.Glide.with(this)
                .load(mData.cover)
                .into(ImageTargets.createTarget(this))
        }

        findViewById<TextView>(R.id.tv_name).text = mData.title
        findViewById<TextView>(R.id.tv_type).text = mData.clsname

        // Halves the score string to fit a five-star scale, so "8.6" gives 4.3; text that cannot
        // be parsed gives 0.
        val score = mData.score.let {
            try {
                it.toFloat() / 2
            } catch (e: NumberFormatException) {
                0f
            }
        }

        val scoreGroup = findViewById<LinearLayout>(R.id.ll_score_stars)
        // The count of fully filled stars, for example 4 for a score of 4.3.
        val full = score.toInt()

        (0 until 5).forEach {
            (scoreGroup.getChildView(it) as ScoreStar).apply {
                // For 4.3, stars 0 to 3 are full, star 4 gets 0.3, and none stay empty;
                // ll_score_stars must hold at least five ScoreStar children for the cast to
                // succeed.
                when {
                    it < full -> setStarPercent(1f)
                    it.toFloat() < score -> setStarPercent(score - it)
                    else -> setStarPercent(0f)
                }
            }
        }

        // Displays the raw score string, not the halved star value.
        findViewById<TextView>(R.id.tv_score).text = "${mData.score}分"
        // Tapping a screenshot opens the viewer with the whole list, starting at the tapped index.
        findViewById<RecyclerView>(R.id.rv_picture).adapter = PictureAdapter(
            mData.cutpics
        ) { _, position ->
            ShowScreenshotActivity.start(this, mData.cutpics, position)
        }
        findViewById<TextView>(R.id.tv_introduction).text =
            Html.fromHtml(mData.content)
        // tltj fills the recommend line and rmyx fills the hot line, each mapped to item data and
        // copied into an ArrayList.
        findViewById<RecommendLine>(R.id.rl_recommend).setData(
            ArrayList(mData.tltj.map { it.toGameItemData() })
        )
        findViewById<RecommendLine>(R.id.rl_hot).setData(
            ArrayList(mData.rmyx.map { it.toGameItemData() })
        )
        // The nullable lookup skips removal when the overlay is no longer in the layout.
        val fl = findViewById<android.widget.FrameLayout?>(R.id.fl_late_init_progress)
        if(fl!=null) (fl.parent as android.view.ViewGroup).removeView(fl)
    }

    /**
     * Adds 15dp outer padding before the first item and after the last, on top of the base
     * decoration's offsets.
     */
    private class SpacingItemDecoration(view: RecyclerView, space: Int) :
        DividerItemDecoration(space, orientation = 1) {

        private val padding = DensityUtil.dpToPx(view.context, 15f).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // When only one item exists, position 0 is also the last, but only the first matching
            // branch runs, so it gets left padding only.
            when (position) {
                0 -> outRect.left = padding
                state.itemCount - 1 -> outRect.right = padding
            }
        }
    }
}
