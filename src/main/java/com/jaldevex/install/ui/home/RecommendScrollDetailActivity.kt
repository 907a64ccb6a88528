/*
 * Shows the detail screen for one home recommendation, animating in from the launching screen
 * through shared elements. It runs only when icons were handed over through presetIcons beforehand
 * and the intent carries a "data" parcel; otherwise it finishes at once. When the 600 ms bounds
 * enter transition ends, the icon scroll is moved into the body and the download listener is
 * registered. SharedElementSnapshotCallback carries corner radii between snapshot tags and the
 * scroll and background views. The game list merges each recommended game with its current
 * download record, and row clicks go either to the detail page or to DownloadManager. onStop and
 * finishAfterTransition swap the activity's private transition state by reflection.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import app.install.adapter.GameListAdapter2
import app.game.install.DownloadManager
import app.ui.transition.BoundsTransition
import app.ui.transition.ViewBoundsAnimator
import e.a.a.launcher.DensityUtil
import app.ui.DividerItemDecoration
import app.ui.GameItemListView
import app.ui.binding.ActivityRecommendScrollDetailBinding
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.SharedElementCallback
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendScrollView
import com.xiawaninstall.tool.R
import java.lang.reflect.Field

class RecommendScrollDetailActivity : AppCompatActivity() {

    /**
     * Activity's private "mActivityTransitionState" field, swapped out in [onStop]
     * and put back in [finishAfterTransition].
     */
    @SuppressLint("DiscouragedPrivateApi")
    private val activityTransitionStateField: Field = Activity::class.java.getDeclaredField("mActivityTransitionState").apply {
        // The field is private, so it must be made accessible before get and set. It is resolved
        // once per instance during construction, and getDeclaredField throws if the field does not
        // exist.
        isAccessible = true
    }

    /**
     * The original transition state taken out in [onStop].
     */
    private var savedTransitionState: Any? = null

    @SuppressLint("SoonBlockedPrivateApi")
    override fun finishAfterTransition() {
        // stop any running scroll of the body before the return transition
        binding.nestedScroll.run {
            stopNestedScroll()
            fling(0)
        }
        // put back the transition state saved in onStop
        savedTransitionState?.let {
            try {
                activityTransitionStateField.set(this@RecommendScrollDetailActivity, it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.finishAfterTransition()
    }

    /**
     * Refreshes the download state of the listed games on the UI thread.
     */
    private val downloadListener = object : GameItemListView.ItemEventEmitter() { override fun emit(event: GameItemListView.ItemEvent) {
        // adapter stays null until initGameList builds it, and events that arrive before then are
        // dropped. The update is posted to the UI thread whatever thread emit runs on.
        adapter?.run {
            runOnUiThread {
                updateDownloadStatus(event, binding.containerList)
            }
        }
    } }

    /**
     * Moves the icon scroll from the root layout into the body once the enter transition has ended.
     */
    private fun moveScrollToBody() {
        // clone copies the root's current constraints, so only the top anchor of the scroll view
        // changes: it now sits under iv_divider.
        ConstraintSet().run {
            clone(binding.root)
            clear(
                R.id.sv_recommend_scroll_detail,
                ConstraintSet.TOP
            )
            connect(
                R.id.sv_recommend_scroll_detail,
                ConstraintSet.TOP,
                R.id.iv_divider,
                ConstraintSet.BOTTOM
            )
            applyTo(binding.root)
        }

        binding.run {
            // The scroll view leaves the root and becomes the first child of bodyLayout, after the
            // constraint change has been applied.
            root.removeView(binding.scrollDetail)
            bodyLayout.addView(scrollDetail, 0)
        }

        // This is the only place the listener is added. Download updates therefore start only
        // after the enter transition ends, and a cancelled transition never registers it.
        DownloadManager.getInstance().addListener(downloadListener)
    }

    private val binding by lazy {
        ActivityRecommendScrollDetailBinding.inflate(layoutInflater)
    }

    /**
     * Null when the intent has no "data" extra; onCreate then finishes without setting any
     * content.
     */
    private val recommendData: HomeData.HomeRecommendData? by lazy {
        intent.getParcelableExtra("data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both sharedIcons and recommendData must be non-null. sharedIcons is static, so it still
        // holds the last preset list after this activity finishes.
        sharedIcons?.takeIf { recommendData != null }?.also {
            setContentView(binding.root)
            initSharedElements(it)
            initGameList()
        } ?: finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs even if moveScrollToBody never added the listener.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    fun initSharedElements(icons: List<Bitmap>) {
        val duration = 600L
        // Enter uses a 600 ms overshoot with tension 1.5; exit and return use a 400 ms decelerate.
        val interpolator = OvershootInterpolator(1.5f)
        val enterTransition: Transition =
            BoundsTransition()
                .setInterpolator(
                    interpolator
                ).setDuration(duration)
                .addListener(object : Transition.TransitionListener {
                    override fun onTransitionCancel(transition: Transition) {
                        // The listener removes itself on cancel or end, so it fires at most once.
                        transition.removeListener(this)
                    }

                    override fun onTransitionEnd(transition: Transition) {
                        moveScrollToBody()
                        transition.removeListener(this)
                    }

                    override fun onTransitionPause(transition: Transition) {
                    }

                    override fun onTransitionResume(transition: Transition) {
                    }

                    override fun onTransitionStart(transition: Transition) {
                    }
                })
        val exitTransition: Transition =
            BoundsTransition()
                .setInterpolator(
                    DecelerateInterpolator()
                ).setDuration(400L)
        // One exit transition object serves both the return and the exit transitions.
        window.sharedElementEnterTransition = enterTransition
        window.sharedElementReturnTransition = exitTransition
        window.sharedElementExitTransition = exitTransition

        // These names are matched against the launching screen's views, and
        // SharedElementSnapshotCallback uses two of them as keys in its when branches.
        ViewCompat.setTransitionName(binding.scrollDetail, "recommendScrollDetailActivity:recommend_scroll")
        ViewCompat.setTransitionName(binding.scrollBackground, "recommendScrollDetailActivity:background")
        ViewCompat.setTransitionName(binding.nestedScroll, "recommendScrollDetailActivity:body_scroll")
        ViewCompat.setTransitionName(binding.titleAnimStub, "recommendScrollDetailActivity:title")
        // The !! relies on onCreate having checked that recommendData is non-null.
        recommendData!!.run {
            binding.titleAnimStub.setText(title)
            binding.title.setText(title)
        }

        binding.scrollDetail.setData(icons)
        // Falls back to 0 when there is no "progress" extra.
        binding.scrollDetail.startTimestamp = intent.getLongExtra("progress", 0L)

        setEnterSharedElementCallback(SharedElementSnapshotCallback())

        // re-layout
        resources.displayMetrics.run {
            // Example: if dpToPx returns 204 on a display 2340 px tall, the list height becomes
            // 2336 − … precisely 2340 − 204 = 2136 px.
            val appBarHeight =
                DensityUtil.dpToPx(
                    this@RecommendScrollDetailActivity,
                    68f
                ).toInt()
            binding.containerList.run {
                (layoutParams as LinearLayout.LayoutParams).run {
                    height = heightPixels - appBarHeight
                    // Assigning layoutParams again makes the new height take effect.
                    layoutParams = this
                }
            }
        }
    }

    private var adapter: GameListAdapter2? = null

    private fun initGameList() {
        binding.ivBack.setOnClickListener {
            // supportFinishAfterTransition ends up in the overridden finishAfterTransition above.
            supportFinishAfterTransition()
        }
        recommendData?.run {
            // If games is null, no adapter is created, but the divider below is still added.
            games?.run {
                // 10 is only the starting capacity.
                val gameItems = ArrayList<GameItemData>(10)
                forEach {
                    val data = it.toGameItemData()
                    val downloadData = DownloadManager.getInstance().getDownload(data.downloadUrl)
                    // Games that have no download record keep the status and progress from
                    // toGameItemData.
                    if (downloadData != null) {
                        if (downloadData.downtype >= 3) {
                            data.progress = 1f
                        }
                        // The record's downtype becomes the item status that the secondary click
                        // below switches on.
                        data.status = downloadData.downtype
                        data.progress = downloadData.fdownprogress
                    }
                    gameItems.add(data)
                }

                val gameList = binding.containerList
                adapter = GameListAdapter2(gameItems).apply {
                    // A primary click always opens the detail page for the item.
                    setPrimaryClickListener(
                        { itemData: GameItemData, _: Int ->
                            DetailPageActivity.launcher.start(
                                this@RecommendScrollDetailActivity,
                                itemData,
                                "游戏",
                                11000
                            )
                        })
                    setSecondaryClickListener(
                        { itemData: GameItemData, _: Int ->
                            if (TextUtils.isEmpty(itemData.downloadUrl)) {
                                DetailPageActivity.launcher.start(
                                    this@RecommendScrollDetailActivity,
                                    itemData,
                                    "游戏",
                                    11000
                                )
                            } else {
                                // download status of the item
                                when (itemData.status) {
                                    0 -> {
                                        // When isDown is true, the download starts, and any
                                        // non-empty string startDownload returns is shown as a
                                        // long toast. Otherwise the URL is opened with
                                        // ACTION_VIEW.
                                        if (itemData.isDown) {
                                            DownloadManager.getInstance()
                                                .startDownload(
                                                    null,
                                                    itemData.toDownloadData()
                                                )
                                                .takeUnless { TextUtils.isEmpty(it) }
                                                ?.also {
                                                    Toast.makeText(
                                                        this@RecommendScrollDetailActivity,
                                                        it,
                                                        Toast.LENGTH_LONG
                                                    ).show()
                                                }
                                        } else {
                                            itemData.downloadUrl.takeUnless { url -> url.isNullOrBlank() }
                                                ?.also {
                                                    startActivity(
                                                        Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(itemData.downloadUrl)
                                                        )
                                                    )
                                                }
                                        }
                                    }
                                    1 -> {
                                        // Any status not listed in this when does nothing.
                                        DownloadManager.getInstance().pauseDownload(itemData.downloadUrl)
                                    }
                                    2 -> {
                                        DownloadManager.getInstance().resumeDownload(itemData.downloadUrl)
                                    }
                                    // Statuses 3 and 5 look the record up again by URL and hand it
                                    // to install.
                                    3, 5 -> DownloadManager.getInstance()
                                        .install(
                                            this@RecommendScrollDetailActivity,
                                            DownloadManager.getInstance()
                                                .getDownload(itemData.downloadUrl)
                                        )
                                }
                            }
                        })
                }
                gameList.adapter = adapter
            }
        }
        // Adds 12 dp dividers between rows, with none drawn before the first or after the last.
        binding.containerList.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dpToPx(
                    this,
                    12f
                ).toInt(),
                drawFirst = false, drawLast = false
            )
        )
    }

    /**
     * Registered as the enter callback. It turns bundle snapshots into ImageViews whose tag holds
     * a corner array, and the start and end callbacks read those tags.
     */
    class SharedElementSnapshotCallback : SharedElementCallback() {
        override fun onCreateSnapshotView(
            context: Context,
            snapshot: Parcelable?
        ): View? {
            if (snapshot is Bundle) {
                // A snapshot bundle holding a scroll or background corner key becomes an
                // ImageView. The bitmap is its image and the corner array is its tag, for onSharedElementStart to
                // read. Any other snapshot falls through to the default.
                if (snapshot.containsKey("recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner")) {
                    return ImageView(context).apply {
                        setImageBitmap(snapshot.getParcelable("recommendScrollDetailActivity:sharedElement:snapshot:scroll:bitmap"))
                        tag =
                            snapshot.getFloatArray("recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner")
                    }
                }
                else if (snapshot.containsKey("recommendScrollDetailActivity:sharedElement:snapshot:bg:corner")) {
                    return ImageView(context).apply {
                        setImageBitmap(snapshot.getParcelable("recommendScrollDetailActivity:sharedElement:snapshot:bg:bitmap"))
                        tag =
                            snapshot.getFloatArray("recommendScrollDetailActivity:sharedElement:snapshot:bg:corner")
                    }
                }
            }
            return super.onCreateSnapshotView(context, snapshot)
        }

        override fun onSharedElementEnd(
            sharedElementNames: List<String?>,
            sharedElements: List<View>,
            sharedElementSnapshots: List<View>?
        ) {
            // When there are no snapshots, both the start and end callbacks leave the views
            // unchanged.
            if (sharedElementSnapshots == null) {
                return
            }
            for (i in sharedElementNames.indices) {
                when (sharedElementNames[i]) {
                    "recommendScrollDetailActivity:recommend_scroll" -> {
                        sharedElements[i].apply {
                            // The cast throws if the view named recommend_scroll is not a
                            // RecommendScrollView.
                            this as RecommendScrollView
                            setCornerRadius(0f)
                            IntArray(2).run {
                                // Example: for height 300 and a screen top y of −500, −500 < −300,
                                // so the bounds become (0, −300, right, 0).
                                getLocationOnScreen(this)
                                // scrolled fully above the screen: place it right above the top edge
                                if (get(1) < -height) {
                                    ViewBoundsAnimator.setViewBounds(
                                        this@apply,
                                        0,
                                        -height,
                                        right,
                                        0
                                    )
                                }
                            }
                        }
                    }
                    "recommendScrollDetailActivity:background" -> {
                        (sharedElements[i] as CornerImageView).run {
                            // corners saved in the tag by onSharedElementStart
                            val corners = getTag() as FloatArray
                            // Only the first four entries of the saved array are used, passed in
                            // index order.
                            setCornerRadii(
                                corners[0],
                                corners[1],
                                corners[2],
                                corners[3]
                            )
                        }
                    }
                }
            }
        }

        override fun onSharedElementStart(
            sharedElementNames: List<String?>,
            sharedElements: List<View?>,
            sharedElementSnapshots: List<View>?
        ) {
            if (sharedElementSnapshots == null) {
                return
            }
            for (i in sharedElementNames.indices) {
                when (sharedElementNames[i]) {
                    "recommendScrollDetailActivity:recommend_scroll" -> {
                        (sharedElements[i] as RecommendScrollView).setCornerRadius(
                            sharedElementSnapshots[i].getTag() as FloatArray
                        )
                    }
                    "recommendScrollDetailActivity:background" -> {
                        // The array must hold at least four values, since indices 0 to 3 are read.
                        val corners = sharedElementSnapshots[i].getTag() as FloatArray
                        (sharedElements[i] as CornerImageView).run {
                            // The current corners are kept in the tag before the snapshot's
                            // corners are applied, so onSharedElementEnd can put them back later.
                            setTag(this.getCorners())
                            setCornerRadii(corners[0], corners[1], corners[2], corners[3])
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        // swap in a fresh transition state; the original one is put back in finishAfterTransition
        try {

            if (savedTransitionState == null) {
                // Throws if the field is null; that exception is caught below, and nothing is
                // swapped.
                val state = activityTransitionStateField[this@RecommendScrollDetailActivity]!!
                val typeClazz = state.javaClass
                savedTransitionState = state
                // A new instance is made through the state class's no-argument constructor and set
                // on the activity in place of the original.
                activityTransitionStateField.set(
                    this@RecommendScrollDetailActivity,
                    (typeClazz.getDeclaredConstructor().apply {
                        isAccessible = true
                    }.newInstance())
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // super.onStop runs after the swap, so the stop sees the new state object.
        super.onStop()
    }

    companion object {
        /**
         * Must be set with presetIcons before this activity starts; otherwise onCreate finishes
         * it.
         */
        private var sharedIcons: List<Bitmap>? = null
        fun presetIcons(list: List<Bitmap>) {
            sharedIcons = list
        }
    }
}
