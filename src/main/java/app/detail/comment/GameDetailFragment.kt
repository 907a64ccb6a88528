/*
 * Shows a game's detail page from two parcelled data objects: a screenshot strip, an HTML
 * introduction that folds to three lines, gift packs with claim buttons, and three recommendation
 * rows. newInstance packs the arguments, and onCreateView unpacks them and gives the root a
 * placeholder height. onLoadReady later switches the root to wrap_content and binds every section.
 * The introduction is parsed on an IO coroutine, first as plain text and then with images loaded
 * by loadImage, and each result is posted back to the TextView. Download events are passed to all
 * three rows through one emitter, registered in onLoadReady and removed in onDestroyView.
 */
package app.detail.comment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base.LateInitFragment
import app.install.adapter.PictureAdapter
import app.network.ApiUrls
import app.game.install.DownloadManager
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ScreenUtils
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.ui.GameItemListView
import app.ui.binding.DetailPageDetailsBinding
import app.ui.binding.GameDetailGiftPackBinding
import app.user.LoginManager
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.widget.RecommendLine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class GameDetailFragment : LateInitFragment() {

    companion object {
        /**
         * The argument keys must match the ones read back in onCreateView; notInitHeight is the
         * root height used until onLoadReady replaces it with wrap_content.
         */
        fun newInstance(notInitHeight: Int, gameItemData: GameItemData, gameDetailData: GameDetailData): GameDetailFragment {
            val bundle = Bundle()
            bundle.putInt("ARGUMENT_NOT_INIT_HEIGHT", notInitHeight)
            bundle.putParcelable("ARGUMENT_GAME_ITEM_DATA", gameItemData)
            bundle.putParcelable("ARGUMENT_GAME_DETAIL_DATA", gameDetailData)
            return GameDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    private lateinit var mBinding: DetailPageDetailsBinding
    private lateinit var mGameItemData: GameItemData
    private lateinit var mGameDetailData: GameDetailData

    /**
     * Set in onLoadReady to the screen width minus 24dp of margin.
     */
    private var contentWidth: Int = 0

    private var itemSpacing: Float = 0f
    private var itemWidth: Float = 0f

    /**
     * Set to true by either overflow check and never reset; toggleIntroduction reads it to decide
     * whether folding should bring back the fade shadow.
     */
    private var textOverflows: Boolean = false
    /**
     * Stays empty until onLoadReady fills it with the game name and page URL.
     */
    var shareText: String = ""

    /**
     * Attached to animated GIFs inside the introduction so each new frame redraws the TextView.
     * Frames are redrawn only while every line fits or the text is expanded, so a folded,
     * overflowing introduction is not redrawn for GIF frames.
     */
    private val imageCallback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            with(mBinding.detailedIntroduction) {
                if (lineCount <= maxLines || maxLines == Int.MAX_VALUE) {
                    invalidate()
                }
            }
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            // no-ops
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            // no-ops
        }
    }

    /**
     * Lazy, so the getter returns the same emitter instance each time; removeListener in
     * onDestroyView can only detach the object that addListener registered.
     */
    private val downloadListenerLazy: Lazy<GameItemListView.ItemEventEmitter> = lazy {
        object : GameItemListView.ItemEventEmitter() {
            override fun emit(event: GameItemListView.ItemEvent) {
                with(mBinding) {
                    recommendLine.dispatchEvent(event)
                    everyonePlayingLine.dispatchEvent(event)
                    mayAlsoLikeLine.dispatchEvent(event)
                }
            }
        }
    }
    private val downloadListener: GameItemListView.ItemEventEmitter
        get() = downloadListenerLazy.value

    override fun onLoadReady() {
        // Skips binding when the fragment is detached or its activity is closing.
        if (activity == null || requireActivity().isFinishing) {
            return
        }
        contentWidth = ScreenUtils.screenWidth(requireContext()) - DensityUtil.dpToPx(requireContext(), 24f).toInt()
        itemSpacing = DensityUtil.dpToPx(requireContext(), 12f)
        // Four items with five gaps fill the content width. For example, a 1080px screen at
        // density 3 gives contentWidth 1080 - 72 = 1008 and itemSpacing 36, so itemWidth = (1008 -
        // 180) / 4 = 207.
        itemWidth = (contentWidth - itemSpacing * 5) / 4

        // Drops the placeholder height set in onCreateView so the page can grow to fit its
        // content.
        view?.let {
            val lp = it.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = lp
        }

        val screenshotList = mBinding.screenshotList
        // The strip is set up only when the screenshot list is non-null; tapping a picture opens
        // the full viewer at that index.
        mGameDetailData.gameInfo?.cutpics?.let { urlList ->
            screenshotList.layoutManager = LinearLayoutManager(screenshotList.context, LinearLayoutManager.HORIZONTAL, false)
            val pictureAdapter = PictureAdapter(urlList) { _, position ->
                ShowScreenshotActivity.start(screenshotList.context, urlList, position)
            }
            screenshotList.adapter = pictureAdapter
            screenshotList.addItemDecoration(DividerItemDecoration((DensityUtil.dpToPx(screenshotList.context, 4f)).toInt(), 1, false))
        }

        val introduction = mBinding.detailedIntroduction
        // Runs on IO because the image getter downloads pictures and blocks on them; every view
        // change is posted back to the TextView's thread.
        scope.launch(Dispatchers.IO) {
            val imageGetter = Html.ImageGetter { source ->
                loadImage(introduction, this@GameDetailFragment, source)
            }
            // A missing content string parses as empty text.
            val htmlText = mGameDetailData.gameInfo?.content.orEmpty()
            // The first pass has no image getter, so readable text appears quickly while the
            // slower pass with images runs.
            Html.fromHtml(htmlText).also {
                introduction.post {
                    showIntroText(introduction, it, this@GameDetailFragment)
                }
            }
            // The second pass calls imageGetter once for each img tag, blocking until that image
            // is loaded or fails.
            val spanText = Html.fromHtml(htmlText, imageGetter, null)
            // Spans can only be added when the parse result is mutable; otherwise the text is
            // shown without tap targets.
            if (spanText is SpannableStringBuilder) {
                // Shared by every click span and filled in span order, so indexOf gives the
                // picture's position in the viewer. A repeated source maps to its first
                // occurrence.
                val images = arrayListOf<String>()
                spanText.getSpans(0, spanText.length, ImageSpan::class.java).forEach {
                    val start = spanText.getSpanStart(it)
                    val end = spanText.getSpanEnd(it)
                    val src = it.source

                    // Images without a source, or whose span is detached, get no click handler.
                    if (start != -1 && end != -1 && src != null && src.isNotEmpty()) {
                        images.add(src)
                        spanText.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                ShowScreenshotActivity.start(introduction.context, images, images.indexOf(src))
                            }
                        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
            }

            // Posted after the plain-text post, so it runs second and replaces the plain text with
            // the version that has images.
            introduction.post {
                showTextWithTouch(introduction, spanText, this@GameDetailFragment)
            }
        }
        // Set at once, before either posted text arrives, so the introduction starts folded.
        introduction.maxLines = 3

        // Toggle state captured by the click listener; it starts false, meaning folded.
        val expanded = Ref.BooleanRef()
        val expandDrawable = ResourcesCompat.getDrawable(introduction.resources, R.mipmap.ic_unfold, null)
        val foldDrawable = ResourcesCompat.getDrawable(introduction.resources, R.mipmap.ic_fold, null)
        val expandTextView = mBinding.detailedIntroductionExpand
        expandTextView.setOnClickListener {
            toggleIntroduction(expanded, expandTextView, introduction, foldDrawable, this, expandDrawable, it)
        }

        shareText = "名称：" + mGameItemData.name + "\n\t\n\n" + "地址：" + ApiUrls.appPageUrl(mGameItemData.id)

        val giftPackInfo = mGameDetailData.giftPackInfo
        // A null or empty gift list hides the gift section. Otherwise the divider's top margin is
        // zeroed and one view per pack is added.
        if (giftPackInfo.isNullOrEmpty()) {
            mBinding.giftDivider.visibility = View.GONE
            mBinding.giftPackInfo.visibility = View.GONE
        } else {
            mBinding.giftDivider.visibility = View.VISIBLE
            (mBinding.divider.layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin = 0
                mBinding.divider.layoutParams = it
            }
            mBinding.giftPackInfo.visibility = View.VISIBLE
            giftPackInfo.forEach {
                val giftPackView = createGiftView(it)
                mBinding.giftPackInfo.addView(giftPackView)
            }
        }

        // Each recommendation group hides its divider and row when its list is null or empty;
        // otherwise the row is bound with download state.
        val mayAlsoLike = mGameDetailData.mayAlsoLike
        if (mayAlsoLike.isNullOrEmpty()) {
            mBinding.divider.visibility = View.GONE
            mBinding.mayAlsoLikeLine.visibility = View.GONE
        } else {
            bindRecommendData(mBinding.mayAlsoLikeLine, mayAlsoLike)
        }

        val everyonePlaying = mGameDetailData.everyonePlaying
        if (everyonePlaying.isNullOrEmpty()) {
            mBinding.divider2.visibility = View.GONE
            mBinding.everyonePlayingLine.visibility = View.GONE
        } else {
            bindRecommendData(mBinding.everyonePlayingLine, everyonePlaying)
        }

        val recommend = mGameDetailData.recommend
        if (recommend.isNullOrEmpty()) {
            mBinding.divider3.visibility = View.GONE
            mBinding.recommendLine.visibility = View.GONE
        } else {
            bindRecommendData(mBinding.recommendLine, recommend)
        }

        // Paired with removeListener in onDestroyView.
        DownloadManager.instance.addListener(downloadListener)
    }

    /**
     * Reloads the data on IO and waits for it with join before binding the views again.
     */
    override fun onLoadRetry() {
        scope.launch {
            launch(Dispatchers.IO) {
                load()
            }.join()
            onLoadReady()
        }
    }

    /**
     * Converts each home item and copies progress and status from any existing download with the
     * same URL, so a row shows downloads already in progress.
     */
    private fun bindRecommendData(line: RecommendLine, list: List<HomeItemData>) {
        val gameItemDataList = list.map {
            val gameItemData = it.toGameItemData()
            val downloadData = DownloadManager.instance.getDownload(gameItemData.downloadUrl)
            if (downloadData != null) {
                gameItemData.progress = downloadData.fdownprogress
                gameItemData.status = downloadData.downtype
            }
            gameItemData
        }
        line.setData(gameItemDataList)
        line.setOnItemClickListener { item, _ ->
            DetailPageActivity.start(line.context, item, "游戏内页")
        }
        // The button action depends on status: 0 starts a download when isDown is set, or else
        // opens the URL in a browser; 1 pauses; 2 resumes; 3 and 5 install. Any other status does
        // nothing.
        line.setOnItemButtonClickListener { item, _ ->
            when (item.status) {
                0 -> {
                    if (item.isDown) {
                        val message = DownloadManager.instance.startDownload(null, item.toDownloadData())
                        // A non-empty result from startDownload is a message for the user.
                        if (!message.isNullOrEmpty()) {
                            Toast.makeText(line.context, message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // A blank or missing URL leaves the tap without effect.
                        if (!item.downloadUrl.isNullOrBlank()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.downloadUrl)))
                        }
                    }
                }
                1 -> {
                    DownloadManager.instance.pauseDownload(item.downloadUrl)
                }
                2 -> {
                    DownloadManager.instance.resumeDownload(item.downloadUrl)
                }
                3, 5 -> {
                    DownloadManager.instance.install(activity, DownloadManager.instance.getDownload(item.downloadUrl))
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun createGiftView(info: GameDetailData.GiftPackInfo): View {
        // Inflated without a parent; the container applies layout params when addView is called.
        val giftPackBinding = GameDetailGiftPackBinding.inflate(layoutInflater, null, false)
        giftPackBinding.giftTitle.text = info.title
        giftPackBinding.giftProgressBar.max = info.totalNum
        // Fewer than 6 used packs show an empty bar, even though the percentage text below still
        // reflects the real count.
        giftPackBinding.giftProgressBar.progress = if (info.usedNum < 6) {
            0
        } else {
            info.usedNum
        }
        // Float division gives the share handed out. For example, 30 of 200 gives 15, so the label
        // reads 15%; 5 of 100 shows 5% over an empty bar.
        val percentage = (info.usedNum / info.totalNum.toFloat() * 100).toInt()
        giftPackBinding.giftProgressText.text = "已发放" + percentage + "%"
        giftPackBinding.giftReceive.setOnClickListener {
            claimGift(this@GameDetailFragment, info, it)
        }
        return giftPackBinding.root
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any missing argument makes this return no view, leaving mBinding and the data fields
        // uninitialised.
        val args = arguments ?: return null
        mGameItemData = args.getParcelable<GameItemData>("ARGUMENT_GAME_ITEM_DATA") ?: return null
        mGameDetailData = args.getParcelable<GameDetailData>("ARGUMENT_GAME_DETAIL_DATA") ?: return null
        val height = args.getInt("ARGUMENT_NOT_INIT_HEIGHT")

        mBinding = DetailPageDetailsBinding.inflate(inflater, container, false)
        mBinding.root.apply {
            val lp = layoutParams
            lp.height = height
            layoutParams = lp
        }
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.instance.removeListener(downloadListener)
    }

    /**
     * Runs on the IO thread through the image getter and returns null when loading fails. GIFs go
     * through Glide and wait on a latch; other images are read straight from the URL and scaled to
     * the view's width.
     */
    private fun loadImage(view: TextView, fragment: GameDetailFragment, source: String): Drawable? {
        try {
            if (source.endsWith(".gif")) {
                // Counted down by either listener callback, so await returns after success or
                // failure.
                val latch = CountDownLatch(1)
                var result: GifDrawable? = null
                Glide.with(view.context)
                        .asGif()
                        .load(source)
                        .listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                                latch.countDown()
                                // Returning false lets Glide carry on with its normal failure
                                // handling; result stays null.
                                return false
                            }

                            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (resource != null) {
                                    // GIFs keep their intrinsic size, unlike static images, which
                                    // are scaled to the view width.
                                    resource.setBounds(with(resource) { Rect(0, 0, intrinsicWidth, intrinsicHeight) })
                                    resource.callback = fragment.imageCallback
                                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                    result = resource
                                    resource.start()
                                }
                                latch.countDown()
                                // Returning true marks the resource as handled, so Glide does not
                                // deliver it to a target.
                                return true
                            }
                        })
                        .submit()
                // Blocks the calling thread until Glide answers, so this branch must not run on
                // the main thread.
                latch.await()
                return result
            } else {
                val imageStream = URL(source).openStream()
                return imageStream.use {
                    // Returns null when the stream cannot be decoded, and the image is left out.
                    Drawable.createFromResourceStream(view.resources, null, imageStream, "src")?.apply {
                        // The height keeps the aspect ratio at the view's width. For example, an
                        // 800x400 image in a 1000px wide view has ratio 2.0 and gets bounds
                        // 1000x500. Before layout the width is 0, so the image is sized to zero.
                        val aspectRatio = intrinsicWidth / intrinsicHeight.toFloat()
                        setBounds(0, 0, view.width, (view.width / aspectRatio).toInt())
                    }
                }
            }
        } catch (e: Exception) {
            // an image that fails to load is left out of the text
        }
        return null
    }

    private fun showIntroText(view: TextView, text: Spanned, fragment: GameDetailFragment) {
        view.text = text
        // Posted so the height is measured after the new text has been laid out.
        view.post { checkTextOverflow(view, fragment) }
    }

    /**
     * A height above 40dp (120px at density 3) counts as overflow: the shadow is shown and the
     * flag is set. A shorter text never clears either.
     */
    private fun checkTextOverflow(view: TextView, fragment: GameDetailFragment) {
        val height = view.height
        val maxHeight = DensityUtil.dpToPx(view.context, 40f).toInt()
        if (height > maxHeight) {
            fragment.mBinding.detailedIntroductionShadow.visibility = View.VISIBLE
            fragment.textOverflows = true
        }
    }

    /**
     * Sets the text with images and dispatches ClickableSpan taps itself instead of through a
     * movement method.
     */
    private fun showTextWithTouch(view: TextView, text: Spanned, fragment: GameDetailFragment) {
        view.text = text
        view.post { checkOverflowOnLayout(view, fragment) }

        val touchSlop = DensityUtil.dpToPx(view.context, 10f)
        var downX = 0f
        var downY = 0f
        // Returning true consumes every event, so the view only gets a click through performClick
        // below.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    // Counts as a tap only when the finger moved less than 10dp on both axes
                    // between down and up.
                    if (abs(downX - event.rawX) < touchSlop && abs(downY - event.rawY) < touchSlop) {
                        val text = view.text
                        // Only SpannedString text is hit-tested; other text types ignore the tap.
                        if (text is SpannedString) {
                            var x = event.x
                            var y = event.y
                            // Converts the touch point into text layout coordinates by removing
                            // padding and adding scroll.
                            x -= view.totalPaddingLeft
                            y -= view.totalPaddingTop
                            x += view.scrollX
                            y += view.scrollY
                            val textLayout = view.layout
                            // Finds the line under the touch and then the character offset within
                            // it, then looks for click spans at that offset.
                            val line = textLayout.getLineForVertical(y.toInt())
                            val offset = textLayout.getOffsetForHorizontal(line, x)
                            val spans = text.getSpans(offset, offset, ClickableSpan::class.java)
                            if (spans.isNotEmpty()) {
                                // Only the first span at the offset is run; a tap outside any span
                                // falls back to a normal click.
                                spans[0].onClick(view)
                            } else {
                                view.performClick()
                            }
                        }
                    }
                }
            }
            true
        }
    }

    /**
     * Same 40dp overflow test as checkTextOverflow, run after the image version of the text is
     * laid out.
     */
    private fun checkOverflowOnLayout(view: TextView, fragment: GameDetailFragment) {
        val height = view.height
        val maxHeight = DensityUtil.dpToPx(view.context, 40f).toInt()
        if (height > maxHeight) {
            fragment.mBinding.detailedIntroductionShadow.visibility = View.VISIBLE
            fragment.textOverflows = true
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun toggleIntroduction(expanded: Ref.BooleanRef, textView: TextView, detailedIntroduction: TextView, foldDrawable: Drawable?, fragment: GameDetailFragment, expandDrawable: Drawable?, view: View) {
        expanded.element = !expanded.element
        // The end drawable's current bounds are reused so the swapped icon keeps the same size.
        val bounds = textView.compoundDrawablesRelative[2].bounds
        if (expanded.element) {
            // Expanding removes the line limit and always hides the shadow.
            detailedIntroduction.maxLines = Integer.MAX_VALUE
            textView.text = "折叠"
            foldDrawable?.setBounds(bounds)
            textView.setCompoundDrawablesRelative(null, null, foldDrawable, null)
            fragment.mBinding.detailedIntroductionShadow.visibility = View.GONE
        } else {
            // Folding restores three lines; the shadow returns only if an overflow check found
            // text taller than 40dp.
            detailedIntroduction.maxLines = 3
            textView.setText(R.string.expend_all)
            expandDrawable?.setBounds(bounds)
            textView.setCompoundDrawablesRelative(null, null, expandDrawable, null)
            if (fragment.textOverflows) {
                fragment.mBinding.detailedIntroductionShadow.visibility = View.VISIBLE
            }
        }
    }

    private fun claimGift(fragment: GameDetailFragment, info: GameDetailData.GiftPackInfo, btn: View) {
        // Returns at once when ensureLoginFragment reports no usable login.
        if (!LoginManager.ensureLoginFragment(fragment)) {
            return
        }

        fragment.scope.launch {
            // The button stays disabled while the request runs, so repeated taps cannot send
            // duplicate claims; it is re-enabled afterwards whatever the result.
            btn.isEnabled = false
            val result = withContext(Dispatchers.IO) {
                InstallerApi.drawGiftPack(info.id, LoginManager.loginInfo.token)
            }
            // Success needs both a true status and data, and then opens the gift dialog. Otherwise
            // the server message is shown, or the network error text when the message is null or
            // empty.
            if (result.status && result.data != null) {
                GiftPackDialog(fragment.requireActivity(), result.data!!).show()
            } else {
                result.msg?.let {
                    if (it.isNotEmpty()) {
                        ToastUtil.makeToast(it).show()
                    } else {
                        ToastUtil.makeToastFromResource(R.string.network_error).show()
                    }
                } ?: ToastUtil.makeToastFromResource(R.string.network_error).show()
            }
            btn.isEnabled = true
        }
    }

}
