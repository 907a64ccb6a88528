/*
 * Shows games as a swipeable grid of four per page, with a styleable title and a page indicator
 * below. The inner adapter builds each page from a PageHolder, binds its four slots from the
 * shared items list, and caches the holder in a SparseArray until the pager destroys that page.
 * setData stores the list and signals the adapter. It then rebinds every cached page and resizes
 * the indicator. Item taps reach the inherited item listener with the entry's index in the whole
 * list, and download events are never handled.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jaldevex.install.data.GameItemData
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import com.zhpan.indicator.option.IndicatorOptions

import app.ui.GameItemListView
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.ui.binding.RecommendPagerBinding
import app.ui.binding.RecommendScoreBinding
import app.ui.binding.RecommendScoreItemBinding

class RecommendScorePager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GameItemListView(context, attrs, defStyleAttr) {
    inner class ItemPagerAdapter : PagerAdapter() {
        /**
         * Pages currently built, keyed by position; setData walks this cache to rebind pages that
         * the pager will not instantiate again.
         */
        val views = SparseArray<PageHolder>()

        /**
         * Removes the page root and forgets its holder, so a later instantiateItem for that
         * position inflates and binds a new page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(views.get(position).binding.root)
            views.remove(position)
        }

        /**
         * instantiateItem returns the page root as the key object, so the page view and its key
         * are the same instance.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        // four items per page
        override fun getCount(): Int {
            // (size + 3) shr 2 rounds size / 4 up: 9 entries give 12 shr 2 = 3 pages, 8 give 2,
            // and an empty or null list gives 0.
            val datas = items
            return if (datas != null) ((datas.size + 3) shr 2) else 0
        }

        /**
         * Reuses a cached page, or inflates one and fills its slots from index position * 4. For
         * example, on page 2 of 9 entries, slot one gets entry 8 and the other three are hidden.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var holder = views.get(position)
            if (holder == null) {
                holder = PageHolder(RecommendScoreBinding.inflate(LayoutInflater.from(container.getContext())))
                var i = position * 4
                for (itemBinding in holder.itemHolders) {
                    if (i < items!!.size) {
                        bindItem(itemBinding, i++)
                    } else {
                        itemBinding.root.visibility = View.GONE
                    }
                }
                views.put(position, holder)
            }
            val root = holder.binding.root
            container.addView(root)
            return root
        }
    }

    /**
     * The fixed slot order, first to fourth, decides which entry each slot shows and, through
     * position % 4, its background.
     */
    class PageHolder constructor(val binding: RecommendScoreBinding) {
        val itemHolders: Array<RecommendScoreItemBinding>

        init {
            itemHolders = arrayOf(binding.first, binding.second, binding.third, binding.fourth)
        }
    }

    /**
     * Corner radius in pixels for item icons, 16dp by default. It is read each time a slot is
     * bound.
     */
    private var itemCornerRadius = 0;
    private val adapter = ItemPagerAdapter()
    /**
     * Inflated into this view on first access, which is the setTitle call in init.
     */
    private val mBinding by lazy {
        RecommendPagerBinding.inflate(LayoutInflater.from(context), this)
    }
    private var items: List<GameItemData>? = null

    private var itemButtonTextRes = R.string.install

    /**
     * Reads the RecommendScorePager attributes over defaults of an empty title, 18sp title text
     * and 15sp side padding. Absent attributes keep their defaults, and a null title string keeps
     * the empty one.
     */
    init {
        itemCornerRadius = DensityUtil.dpToPx(context, 16f).toInt()
        var titleSize = DensityUtil.spToPx(context, 18f).toInt()
        var titleHorizontalPadding = DensityUtil.spToPx(context, 15f).toInt()
        var titleBottomPadding = 0
        var title = ""
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RecommendScorePager, defStyleAttr, 0)
        for (i in 0..typedArray.indexCount - 1) {
            when (val attr = typedArray.getIndex(i)) {
                R.styleable.RecommendScorePager_title -> {
                    title = typedArray.getString(attr) ?: title
                }
                R.styleable.RecommendScorePager_titleSize -> {
                    titleSize = typedArray.getDimensionPixelSize(attr, titleSize)
                }
                R.styleable.RecommendScorePager_titleHorizontalPadding -> {
                    titleHorizontalPadding = typedArray.getDimensionPixelSize(
                        attr, titleHorizontalPadding
                    )
                }
                R.styleable.RecommendScorePager_titleBottomPadding -> {
                    titleBottomPadding = typedArray.getDimensionPixelSize(
                        attr, titleBottomPadding
                    )
                }
                R.styleable.RecommendScorePager_itemCornerRadius -> {
                    itemCornerRadius = typedArray.getDimensionPixelSize(
                        attr,
                        itemCornerRadius
                    )
                }
                R.styleable.RecommendScorePager_itemButtonText -> {
                    itemButtonTextRes = typedArray.getResourceId(
                        attr, itemButtonTextRes
                    )
                }
            }
        }
        typedArray.recycle()
        setTitle(title)
        // titleSize is already in pixels, which matches the pixel unit used by setTitleSize.
        setTitleSize(titleSize.toFloat())
        setBindingPadding(titleHorizontalPadding, 0, titleHorizontalPadding, titleBottomPadding)
        mBinding.recommendPager.adapter = adapter
        mBinding.recommendPager.setKeepMaxHeight(true)
        // Forwards selection and scroll offsets so that the indicator tracks the pager.
        mBinding.recommendPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                mBinding.belowIndicator.onPageSelected(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mBinding.belowIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        mBinding.belowIndicator.setIndicatorOptions(IndicatorOptions().run {
            setSliderGap(4)
            setSliderHeight(4)
            setNormalSliderColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_indicator_normal,
                    null
                )
            )
            setSelectedSliderColor(Color.WHITE)
            // 4dp in pixels sets the radius and paddings; four times that, 16dp, sets the width of
            // an unselected slider.
            val dimension = DensityUtil.dpToPx(context, 4f)
            setLeftAndRightRadius(dimension)
            setNormalSliderWidth(dimension.times(4))
            setSliderHorizontalPadding(dimension)
            setSliderVerticalPadding(dimension)
            return@run this
        })
    }

    /**
     * Makes the slot visible again, since an earlier bind may have hidden it. position % 4 equals
     * the slot index because pages start at multiples of four, so the first slot is always yellow
     * and the fourth purple.
     */
    private fun bindItem(item: RecommendScoreItemBinding, position: Int) {
        val data = items!!.get(position)
        item.root.visibility = View.VISIBLE
        item.icon.setCorners(itemCornerRadius)
        Glide.with(item.icon).load(data.icon)
            .into(ImageTargets.createTarget(item.icon))

        item.name.text = data.name
        item.score.setText(data.score)
        when (position % 4) {
            0 -> item.background.setImageResource(R.drawable.bg_recommend_score_yellow)
            1 -> item.background.setImageResource(R.drawable.bg_recommend_score_blue)
            2 -> item.background.setImageResource(R.drawable.bg_recommend_score_red)
            else -> item.background.setImageResource(R.drawable.bg_recommend_score_purple)
        }
        item.root.setOnClickListener(View.OnClickListener {
            mOnItemClickListener?.invoke(data, position)
        })
    }

    fun setBindingPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBinding.title.setPadding(left, top, right, bottom)
    }

    override fun setData(data: List<GameItemData>) {
        items = data
        // notifyDataSetChanged alone does not refresh pages already in views, because
        // instantiateItem binds only newly inflated pages; so each cached page is rebound below
        // from key * 4.
        adapter.notifyDataSetChanged()
        val views = adapter.views
        for (i in 0..views.size() - 1) {
            val key = views.keyAt(i)
            val holder = views.valueAt(i)
            var index = key * 4
            for (itemBinding in holder.itemHolders) {
                if (index < items!!.size) {
                    bindItem(itemBinding, index++)
                } else {
                    // A hidden slot is shown again by bindItem when a later list fills it.
                    itemBinding.root.visibility = GONE
                }
            }
        }
        mBinding.belowIndicator.setPageSize(adapter.count)
    }

    /**
     * Affects only slots bound after the call.
     */
    fun setItemCornerRadius(value: Int) {
        itemCornerRadius = value
    }

    /**
     * Never handles download events, so they always go unclaimed here.
     */
    override fun dispatchEvent(event: GameItemListView.ItemEvent): Boolean {
        return false
    }

    /**
     * Shows the more link, colours the character at index 4 of its text with the main colour, and
     * routes clicks to listener.
     */
    override fun setOnMoreClickListener(listener: () -> Unit) {
        val more = mBinding.more
        more.visibility = View.VISIBLE

        val ssb = SpannableStringBuilder(more.getText())
        ssb.setSpan(
            ForegroundColorSpan(more.getResources().getColor(R.color.color_main)),
            4,
            5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        more.setText(ssb)
        more.setOnClickListener { listener.invoke() }
    }

    fun setTitle(value: String) {
        mBinding.title.setText(value)
    }

    /**
     * value is taken as pixels, not sp.
     */
    fun setTitleSize(value: Float) {
        mBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    }

}
