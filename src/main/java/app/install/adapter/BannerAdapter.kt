/*
 * Binds each page of a banner carousel to a recommendation record. It loads the cover as a bitmap,
 * blurs the bottom strip of that bitmap before showing it, optionally loads an icon, and fills the
 * title, subtitle and score texts. The adapter only supplies the layout and creates
 * BannerViewHolder, and its bindData forwards straight to the holder, which does all the work. One
 * click listener is stored on the adapter and read by every holder at click time, so setting it
 * after pages are bound still takes effect.
 */
package app.install.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import e.a.a.launcher.BlurUtils
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.ui.binding.GameBannerBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhpan.bannerview.BaseViewHolder

class BannerAdapter : com.zhpan.bannerview.BaseBannerAdapter<RecommendBannerData>() {


    /**
     * Shared by all holders and read only when an item is clicked; while it is null, clicks do
     * nothing.
     */
    private var itemClickListener: ((view: View, data: RecommendBannerData) -> Unit)? = null

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.layout_main_recommend_banner_item
    }

    override fun bindData(holder: BaseViewHolder<RecommendBannerData>, data: RecommendBannerData, position: Int, pageSize: Int) {
        holder.bindData(data, position, pageSize)
    }

    override fun createViewHolder(group: ViewGroup, view: View, viewType: Int): BannerViewHolder {
        return BannerViewHolder(view)
    }

    fun setItemClickListener(listener: ((view: View, data: RecommendBannerData) -> Unit)?) {
        this.itemClickListener = listener
    }

    inner class BannerViewHolder(view: View) : BaseViewHolder<RecommendBannerData>(view) {
        /**
         * Views are looked up once per holder through the binding and reused on every rebind of a
         * recycled page.
         */
        val binding = GameBannerBinding.bind(view)
        val coverImage: CornerImageView = binding.bannerItem
         val iconImage: CornerImageView = binding.icon
        val blurContainer: FrameLayout = binding.iconFrame
        val titleView: TextView = binding.title
        val subtitleView: TextView = binding.secondTitle
        val scoreView: TextView = binding.score

        override fun bindData(data: RecommendBannerData, position: Int, pageSize: Int) {
            Glide.with(coverImage).asBitmap()
                .load(data.image)
                .apply(RequestOptions().placeholder(R.mipmap.ic_placeholder))
                .into(object : com.bumptech.glide.request.target.BitmapImageViewTarget(coverImage) {
                    // Glide calls this once the bitmap is decoded. A null bitmap returns before
                    // super is called, so the view keeps whatever it was showing.
                    public override fun setResource(bitmap: Bitmap?) {
                        bitmap ?: return

                        val w = bitmap.width
                        val h = bitmap.height
                        // The blurred strip is the bottom 55dp of the bitmap, or all of a bitmap
                        // shorter than that.
                        val blurHeight = minOf(DensityUtil.dpToPx(coverImage.context, 55f).toInt(), h)
                        // Row where the strip starts. For example, if 55dp converts to 165px, a
                        // 600px-high bitmap gives top 435 and a strip 165px high.
                        val top = h - blurHeight
                        // Takes the strip as its own bitmap, w by blurHeight, so only the bottom
                        // part is blurred.
                        val bitmapTmp = Bitmap.createBitmap(bitmap, 0, top, w, blurHeight)
                        // The return value is ignored. What gets drawn next is bitmapTmp itself,
                        // blurred with radius 25f.
                        BlurUtils.blurBitmap(subtitleView.context, bitmapTmp, 25f)
                        // A Canvas over the decoded bitmap paints the blurred strip back at the
                        // same offset, replacing the bottom rows; Canvas requires that bitmap to
                        // be mutable.
                        val canvas = Canvas(bitmap)
                        canvas.drawBitmap(bitmapTmp, 0f, top.toFloat(), null)
                        // Recycled only after it has been drawn; recycling it before drawBitmap
                        // would draw a recycled bitmap.
                        bitmapTmp.recycle()
                        // The bitmap reaches the ImageView only after the strip is painted, so the
                        // unblurred cover never shows.
                        super.setResource(bitmap)
                    }
                })

            // The title's constraint depends on whether the icon frame is shown: with no icon it
            // is tied to the background view, otherwise it is reset to UNSET.
            if (data.icon.isNullOrBlank()) {
                blurContainer.visibility = View.GONE
                // The params are changed and then assigned back so the view lays out again with
                // the new constraint.
                val params = titleView.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = binding.background.id
                titleView.layoutParams = params
            } else {
                blurContainer.visibility = View.VISIBLE
                val params = titleView.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = ConstraintLayout.LayoutParams.UNSET
                titleView.layoutParams = params
                // The icon request is made only when there is a non-blank icon URL.
                Glide.with(iconImage)
                    .load(data.icon)
                    .into(ImageTargets.createTarget(iconImage))

            }

            titleView.text = data.title
            // Each optional text sets its visibility in both directions because holders are
            // reused: a view hidden for one page must be shown again for the next.
            if (data.title2.isNullOrBlank()) {
                subtitleView.visibility = View.GONE
            } else {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = data.title2
            }

            if (data.score.isNullOrBlank()) {
                scoreView.visibility = View.GONE
            } else {
                scoreView.visibility = View.VISIBLE
                val scoreText = data.score
                // Only the part after the first dot is resized. For "8.5", index is 1 and the span
                // covers 2..3, so "5" is drawn at 18dp. A score with no dot is set as plain text.
                val index = scoreText.indexOf('.')
                if (index >= 0) {
                    val ssb = SpannableString(scoreText)
                    ssb.setSpan(AbsoluteSizeSpan(18, true), index + 1, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    scoreView.text = ssb
                } else {
                    scoreView.text = scoreText
                }
            }

            // Set again on every bind so the lambda captures this page's data, not the data of an
            // earlier page in the same holder.
            itemView.setOnClickListener { itemClickListener?.invoke(itemView, data) }
        }
    }
}
