/*
 * Shows a titled row of game items in a RecyclerView whose item layout, sizing and layout manager
 * depend on the ItemType chosen in XML or through setItemType. The constructor reads the styled
 * attributes and picks an ItemAdapter or PageAdapter. The first onLayout measures the view,
 * derives itemWidth from its width and only then attaches that adapter and a layout manager, so
 * holders are created with a real item width. setData stores the shared list that both adapters
 * read. dispatchEvent matches download events to items by URL and updates their progress, status
 * and visible button label in place.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.network.ApiUrls
import app.ui.DividerItemDecoration
import app.ui.GameItemListView
import app.ui.GameItemListView.ItemEvent
import app.ui.binding.GameItemBinding
import app.ui.binding.RecommendLineBinding
import app.ui.binding.RecommendPageBinding
import com.jaldevex.install.data.GameItemData
import com.xiawaninstall.tool.R
import com.bumptech.glide.Glide

class RecommendLine @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GameItemListView(context, attributeSet, defStyleAttr) {

    /**
     * The init block picks a constant by its ordinal from the integer itemType attribute, so this
     * order must match the attribute's values: 0 is NORMAL and 5 is SCORE_LIST.
     */
    enum class ItemType {
        NORMAL,
        LARGE,
        MULTILINE,
        PAGE,
        SCORE,
        SCORE_LIST
    }

    /**
     * Shared by both adapters and dispatchEvent; it stays null until setData, and the item counts
     * are 0 while it is null.
     */
    private var data: List<GameItemData>? = null

    /**
     * Inflates the row layout into this view the first time any member touches the binding, which
     * happens in init through setTitle.
     */
    private val mBinding: RecommendLineBinding by lazy { RecommendLineBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Set once by the first onLayout; it stays 0 before that and later size changes do not update
     * it.
     */
    private var width: Int = 0

    /**
     * Width of one of four columns, (width − 5·spacing) / 4. With width 1080 and spacing 45 that
     * is (1080 − 225) / 4 = 213.75.
     */
    private var itemWidth: Float = 0F
    private val spacing: Float
    /**
     * Guards onLayout so the adapter and layout manager are set up on the first layout pass only.
     */
    private var laidOut: Boolean = false

    /**
     * Assigned in init and replaced by setItemType; onLayout attaches whichever adapter is current
     * at its first pass.
     */
    private lateinit var adapter: RecyclerView.Adapter<*>

    private var itemType: ItemType = ItemType.NORMAL

    @StringRes
    private var buttonTextRes = R.string.install

    @Dimension
    private var itemCornerRadius: Int = 0

    /**
     * Defaults are set first, and each attribute present in the typed array overrides one of them;
     * the typed array is recycled before any setter runs.
     */
    init {
        itemCornerRadius = DensityUtil.dpToPx(context, 16F).toInt()
        buttonTextRes = R.string.install
        spacing = DensityUtil.dpToPx(context, 15F)

        var titleSize = DensityUtil.spToPx(context, 18F).toInt()
        var contentPadding = DensityUtil.spToPx(context, 15F).toInt()
        var itemSpace = DensityUtil.dpToPx(context, 15F).toInt()
        var title = ""
        var description = ""
        var bottomPadding = 0

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RecommendLine, defStyleAttr, 0)
        val indexCount = typedArray.indexCount
        repeat(indexCount) { index ->
            when (val attr = typedArray.getIndex(index)) {
                R.styleable.RecommendLine_title -> title = typedArray.getString(attr) ?: ""
                R.styleable.RecommendLine_titleSize -> titleSize = typedArray.getDimensionPixelSize(attr, titleSize)
                R.styleable.RecommendLine_titleHorizontalPadding -> contentPadding =
                    typedArray.getDimensionPixelSize(attr, contentPadding)
                R.styleable.RecommendLine_titleBottomPadding -> bottomPadding =
                    typedArray.getDimensionPixelSize(attr, bottomPadding)
                // An integer outside 0..5 makes the ordinal lookup throw.
                R.styleable.RecommendLine_itemType -> itemType = ItemType.values()[typedArray.getInt(attr, 0)]
                R.styleable.RecommendLine_itemSpace -> itemSpace = typedArray.getDimensionPixelSize(attr, itemSpace)
                R.styleable.RecommendLine_description -> description = typedArray.getString(attr) ?: ""
                R.styleable.RecommendLine_itemCornerRadius -> itemCornerRadius =
                    typedArray.getDimensionPixelSize(attr, itemCornerRadius)
                R.styleable.RecommendLine_itemButtonText -> buttonTextRes = typedArray.getResourceId(attr, buttonTextRes)
            }
        }
        typedArray.recycle()

        // The adapter is chosen only after the loop, so an itemType from XML decides it; every
        // type except PAGE uses ItemAdapter.
        adapter = when (itemType) {
            ItemType.PAGE -> PageAdapter()
            else -> ItemAdapter()
        }

        setTitle(title)
        setTitleSize(titleSize.toFloat())
        setContentPadding(contentPadding, 0, contentPadding, bottomPadding)
        // Runs after itemType is final, because the decoration it adds depends on the type.
        setItemSpace(itemSpace)
        setDescription(description)
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Only setup adapter and layout manager once.
        if (!laidOut) {
            val list = mBinding.recommendList
            width = r - l
            // Computed from the first layout's width; ItemViewHolder and PageAdapter read it when
            // they size their views.
            itemWidth = (width - spacing * 5) / 4
            list.adapter = adapter
            when (itemType) {
                ItemType.MULTILINE -> setupGridLayoutManager(list)
                ItemType.SCORE_LIST -> list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.VERTICAL, false)
                else -> list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
            }
            laidOut = true
        }
    }

    /**
     * Returns false when the view is not visible or no data is set. Every item whose downloadUrl
     * equals the event URL is updated, so duplicate URLs all change.
     */
    override fun dispatchEvent(event: ItemEvent): Boolean {
        if (visibility != View.VISIBLE) {
            return false
        }

        var handled = false
        val data = this.data ?: return handled
        val lastIndex = data.size - 1
        for (i in 0..lastIndex) {
            if (event.url == data[i].downloadUrl) {
                // A negative progress keeps the item's stored progress.
                if (event.progress >= 0) {
                    data[i].progress = event.progress
                }
                // Map the event type to the item's status
                data[i].status = when (event.type) {
                    // Event type 0 becomes status 1, type 1 becomes 2, type 3 stays 3 and any
                    // other type resets to 0. Status 1 has no fixed label in bindButtonText and
                    // shows the percentage.
                    0 -> {
                        1
                    }
                    1 -> {
                        2
                    }
                    3 -> {
                        3
                    }
                    else -> {
                        0
                    }
                }
                // Only bound holders with an install button are refreshed here. Off-screen items show the
                // new status when onBindViewHolder runs, and handled stays false for them.
                val holder = mBinding.recommendList.findViewHolderForAdapterPosition(i)
                if (holder != null) {
                    // A page holder has no such button, so nothing is bound and the event is not handled.
                    if (holder.bindButtonText(R.id.tv_recommend_item_install, data[i]) != null) {
                        handled = true
                    }
                }
            }
        }
        return handled
    }

    /**
     * Replaces the list reference and rebinds everything; the list is not copied, so dispatchEvent
     * writes progress and status into the caller's items.
     */
    override fun setData(data: List<GameItemData>) {
        this.data = data
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the more button and colors only the character at indices 4 to 5 with the main color,
     * so the button text needs at least five characters.
     */
    override fun setOnMoreClickListener(listener: () -> Unit) {
        val button = mBinding.more
        button.visibility = View.VISIBLE
        val builder = SpannableStringBuilder(button.text)
        val color = button.resources.getColor(R.color.color_main)
        builder.setSpan(ForegroundColorSpan(color), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        button.text = builder
        button.setOnClickListener {
            listener.invoke()
        }
    }

    /**
     * Returns null when the holder has no view with viewId, which dispatchEvent treats as not
     * handled. An item with an empty download URL gets a fixed label and no progress.
     */
    fun ViewHolder.bindButtonText(@IdRes viewId: Int, item: GameItemData): Unit? {
        return itemView.findViewById<DownloadProgressTextView>(viewId)?.run {
            if (TextUtils.isEmpty(item.downloadUrl)) {
                // The Download URL of the item is empty, means it is an item to be subscribed
                text = "预约"
            } else {
                // Progress is a fraction. For example, 0.456 gives 45, which is drawn as progress
                // and shown as "45%" when no status label applies.
                val percent = (item.progress * 100).toInt()
                setProgress(percent)
                // Statuses 3 and 4 share one label. Status 1 and any unlisted status fall through
                // to the percentage.
                text = when (item.status) {
                    0 -> "下载"
                    2 -> "继续"
                    3, 4 -> "安装"
                    5 -> "已安装"
                    else -> "$percent%"
                }
            }
        }
    }

    /***********************************************************
     **                                                       **
     **                   Extended Function                   **
     **                                                       **
     ***********************************************************/
    fun setItemType(type: ItemType) {
        // Setting the current type again does nothing, so the adapter and holders are kept.
        if (type == itemType) {
            return
        }
        itemType = type
        // PAGE swaps only the adapter and keeps the list's existing layout manager and
        // decorations.
        if (type == ItemType.PAGE) {
            adapter = PageAdapter()
            mBinding.recommendList.adapter = adapter
        } else {
            adapter = ItemAdapter()
            mBinding.recommendList.adapter = adapter

            val list = mBinding.recommendList
            // The grid clears its decorations before setting its layout manager and side margins.
            if (type == ItemType.MULTILINE) {
                repeat(list.itemDecorationCount) {
                    list.removeItemDecorationAt(it)
                }
                setupGridLayoutManager(list)
            } else {
                val orientation = if (type == ItemType.SCORE_LIST) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
                list.layoutManager = LinearLayoutManager(list.context, orientation, false)
            }
        }
    }

    fun setTitle(title: String) {
        mBinding.title.text = title
    }

    fun setTitleSize(size: Float) {
        mBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun setDescription(description: String) {
        // An empty description leaves the description view untouched, so this cannot hide a
        // description that was shown earlier.
        if (description.isEmpty()) {
            return
        }

        with(mBinding.description) {
            text = description
            visibility = View.VISIBLE
        }
    }

    /**
     * Only the title is padded. Its left padding also decides the third argument of the divider
     * decoration in setItemSpace.
     */
    fun setContentPadding(l: Int, t: Int, r: Int, b: Int) {
        mBinding.title.setPadding(l, t, r, b)
    }

    /**
     * Needs width and itemWidth from the first layout; before that both are 0 and the margin comes
     * out as 0.
     */
    private fun setupGridLayoutManager(recyclerView: RecyclerView) {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false)

        // Side margins of the grid, derived from spacing, item width and view width
        val margin = (spacing * 8 + itemWidth * 4 - width) / 6
        // Assumes the list's layout params are MarginLayoutParams; the cast throws otherwise.
        recyclerView.layoutParams = (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = margin.toInt()
            rightMargin = margin.toInt()
        }
    }

    /**
     * Reads the current itemType, so a later setItemType does not re-add a decoration for the new
     * type. MULTILINE gets none, SCORE_LIST gets SpaceItemDecoration, and every other type gets a
     * DividerItemDecoration.
     */
    fun setItemSpace(space: Int) {
        mBinding.recommendList.apply {
            if (itemDecorationCount > 0) {
                repeat(itemDecorationCount) {
                    removeItemDecorationAt(it)
                }
            }

            when (itemType) {
                ItemType.MULTILINE -> Unit
                ItemType.SCORE_LIST -> addItemDecoration(SpaceItemDecoration(space))
                else -> addItemDecoration(DividerItemDecoration(space, 1, mBinding.title.paddingLeft != 0))
            }

        }
    }

    /**
     * Takes effect only for holders bound after this call, since onBindViewHolder reads the radius
     * at each bind.
     */
    fun setItemCornerRadius(radius: Int) {
        this.itemCornerRadius = radius
    }

    /***********************************************************
     **                                                       **
     **                    Private Classes                    **
     **                                                       **
     ***********************************************************/
    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * Shows the placeholder while loading and on failure. For LARGE it is set as the
         * background, so the loaded drawable appears over it; other types put it in the image
         * itself.
         */
        private inner class ImagePlaceholderTarget(view: CornerImageView) : com.bumptech.glide.request.target.DrawableImageViewTarget(view) {

            override fun onLoadFailed(drawable: Drawable?) {
                super.onLoadFailed(drawable)
                if (itemType == ItemType.LARGE) {
                    view.setBackgroundResource(R.mipmap.ic_placeholder)
                } else {
                    view.setImageResource(R.mipmap.ic_placeholder)
                }
            }

            override fun onLoadStarted(drawable: Drawable?) {
                super.onLoadStarted(drawable)
                if (itemType == ItemType.LARGE) {
                    view.setBackgroundResource(R.mipmap.ic_placeholder)
                } else {
                    view.setImageResource(R.mipmap.ic_placeholder)
                }
            }

            override fun onLoadCleared(drawable: Drawable?) {
                super.onLoadCleared(drawable)
                // Removes any placeholder background when the request is cleared, for example when
                // a holder is rebound.
                view.background = null
            }
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        /**
         * Every holder is inflated from the layout for the current itemType. A type change creates
         * a new adapter, so holders never mix layouts.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemId = when (itemType) {
                ItemType.LARGE -> R.layout.item_recommend_large
                ItemType.MULTILINE -> R.layout.item_recommend_normal_multiline
                ItemType.SCORE -> R.layout.item_recommend_score
                ItemType.SCORE_LIST -> R.layout.item_recommend_score_list
                ItemType.PAGE -> R.layout.item_recommend_page
                else -> R.layout.item_recommend_normal
            }
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(itemId, parent, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.image.setCorners(itemCornerRadius)
            Glide.with(holder.itemView.context)
                    .load(data!![position].icon)
                    .into(ImagePlaceholderTarget(holder.image))
            holder.nameView.text = data!![position].name

            if (holder.installButton != null) {
                holder.installButton!!.setOnClickListener {
                    mOnItemButtonListener?.invoke(data!![position], position)
                }
            }

            holder.itemView.setOnClickListener {
                mOnItemClickListener?.invoke(data!![position], position)
            }

            if (itemType == ItemType.SCORE) {
                // Set score attribute
                val score = holder.itemView.findViewById<TextView>(R.id.tv_recommend_item_score)
                score.text = data!![position].score

                // Set background drawable
                val ivBg = holder.itemView.findViewById<ImageView>(R.id.iv_bg)
                // Cycles through four backgrounds by position: position 5 gives 5 % 4 = 1, which
                // is blue.
                val resId = when (position % 4) {
                    0 -> R.drawable.bg_recommend_score_yellow
                    1 -> R.drawable.bg_recommend_score_blue
                    2 -> R.drawable.bg_recommend_score_red
                    else -> R.drawable.bg_recommend_score_purple
                }
                ivBg.setImageResource(resId)

                // Set corner attribute
                val cornerView = holder.itemView.findViewById<CornerImageView>(R.id.iv_bg_half)
                // The half-view corner radius is the item radius plus 2 dp, applied to the last
                // two corners only.
                val half = itemCornerRadius + DensityUtil.dpToPx(context, 2F)
                cornerView.setCornerRadii(0F, 0F, half, half)
            } else if (itemType == ItemType.SCORE_LIST) {
                val typeAndSize = holder.itemView.findViewById<TextView>(R.id.tv_type_and_size)
                typeAndSize.text = data!![position].type + " | " + ApiUrls.formatSize(data!![position].size.toDouble())

                val score = holder.itemView.findViewById<TextView>(R.id.tv_score)
                score.text = data!![position].score
            }

            // Uses the same helper as dispatchEvent, so a rebind and an event produce the same
            // label for the same status.
            holder.bindButtonText(R.id.tv_recommend_item_install, data!![position])
        }
    }

    /**
     * Sizes its views once, from the itemType and itemWidth in effect when the holder is created.
     */
    inner class ItemViewHolder(view: View) : ViewHolder(view) {
        val image: CornerImageView = view.findViewById(R.id.iv_recommend_item_image)
        val nameView: TextView = view.findViewById(R.id.tv_recommend_item_name)
        val installButton: TextView? = view.findViewById(R.id.tv_recommend_item_install)

        init {
            val itemWidthToUse = when (itemType) {
                // NORMAL and SCORE use 93% of the column. With itemWidth 213.75 that is 198.79,
                // truncated to 198 px.
                ItemType.NORMAL, ItemType.SCORE -> (itemWidth * 0.93).toInt()
                else -> itemWidth.toInt()
            }

            // SCORE sets only the root width, and SCORE_LIST keeps its layout sizes. Other types
            // get a square image plus name and button views of the same width.
            if (itemType == ItemType.SCORE) {
                view.layoutParams = view.layoutParams.apply {
                    width = itemWidthToUse
                }
            } else if (itemType != ItemType.SCORE_LIST) {
                image.layoutParams = image.layoutParams.apply {
                    width = itemWidthToUse
                    height = itemWidthToUse
                }

                nameView.layoutParams = nameView.layoutParams.apply {
                    width = itemWidthToUse
                }

                if (installButton != null) {
                    // The configured button text is set only here; bindButtonText then overwrites
                    // it on each bind.
                    installButton.setText(buttonTextRes)
                    installButton.layoutParams = installButton.layoutParams.apply {
                        width = itemWidthToUse
                    }
                }
            }
        }
    }

    inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {

        /**
         * Read from the itemWidth current at each bind, so an adapter made before the first layout
         * sizes its icons once that layout has set itemWidth.
         */
        val itemSize get() = (itemWidth * 2 / 3).toInt()

        /**
         * Four items share a page. For example, 9 items give (9 + 3) >> 2 = 3 pages.
         */
        override fun getItemCount(): Int {
            // Divide by 4 and round up the result
            return data?.size?.plus(3)?.shr(2) ?: 0
        }

        /**
         * Page 2 starts at item 8. With 9 items, only its first slot shows item 8 and the other
         * three are GONE.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            var index = position * 4
            for (itemBinding in holder.itemViews) {
                if (index < data!!.size) {
                    itemBinding.root.visibility = View.VISIBLE
                    bindPageItem(itemBinding, index)
                    ++index
                } else {
                    itemBinding.root.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = RecommendPageBinding.inflate(inflater)
            val viewHolder = PageViewHolder(binding)
            // Each page is at least 88% of the row width, so part of the next page stays visible
            // in the horizontal list.
            viewHolder.binding.root.minimumWidth = (width * 0.88).toInt()
            return viewHolder
        }

        /**
         * The position passed to the listeners is the item's index in data, not the page's adapter
         * position.
         */
        fun bindPageItem(itemBinding: GameItemBinding, position: Int) {
            val item = data!![position]
            Glide.with(itemBinding.ivIcon)
                    .load(item.icon)
                    .into(ImageTargets.createTarget(itemBinding.ivIcon))

            itemBinding.tvName.text = item.name

            itemBinding.tvDownload.setOnClickListener {
                mOnItemButtonListener?.invoke(item, position)
            }

            itemBinding.root.setOnClickListener {
                mOnItemClickListener?.invoke(item, position)
            }

            // Dynamic calculate the size of the icon
            itemBinding.ivIcon.apply {
                // Sets the icon to two thirds of the column width. For example, 213.75 · 2 / 3 =
                // 142.5, which truncates to 142 px.
                layoutParams = layoutParams.apply {
                    width = itemSize
                    height = itemSize
                }
            }
        }
    }

    /**
     * Holds the four item slots in the order that onBindViewHolder fills them.
     */
    class PageViewHolder(val binding: RecommendPageBinding) : ViewHolder(binding.root) {
        val itemViews = arrayOf(binding.item0, binding.item1, binding.item2, binding.item3)
    }

    class SpaceItemDecoration(private val space: Int) : ItemDecoration() {

        /**
         * Adds space on the left, right and bottom of each item but none on top, so vertically
         * stacked items are separated by one gap.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.apply {
                bottom = space
                left = space
                right = space
            }
        }
    }

}
