/*
 * Shows collected games in item_my_collection rows with cover, title, type, optional size and a
 * row of tag chips. Each row can be swiped left to reveal a delete button. Data enters through
 * setItems, which copies the list and redraws everything. Clicks and deletions go to two optional
 * callbacks. Pixel sizes are computed on the first onCreateViewHolder and then reused. The swipe
 * moves the rl_body content view by hand with layout(): MOVE events shift it by the finger's step,
 * and UP snaps it either open or back to the start, enabling the delete click only when it is left
 * open.
 */
package app.install.adapter

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import e.a.a.launcher.DensityUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 游戏收藏Adapter
 * 功能：管理和显示游戏收藏列表，支持左滑删除和点击事件
 */
class GameCollectAdapter : RecyclerView.Adapter<GameCollectAdapter.CollectionViewHolder>() {

    /** 列表项数据 */
    private val items = ArrayList<GameCollectItemData>()
    
    /** 标签间距 */
    private var tagPadding = 0
    /**
     * Set together with tagPadding on the first holder creation, and stays 0 until then.
     */
    private var tagMarginEnd = 0
    
    /** 图片圆角半径 */
    private var cornerRadius = 0
    
    /** 图片请求选项 */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)
    
    /** 删除点击回调 */
    private var onDeleteClick: ((GameCollectItemData, Int) -> Unit)? = null
    
    /** 项点击回调 */
    private var onItemClick: ((GameCollectItemData, Int) -> Unit)? = null
    
    /** 是否隐藏大小显示 */
    private var sizeHidden = false

    /**
     * 更新列表数据
     */
    fun setItems(items: List<GameCollectItemData>) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen
        // until setItems is called again.
        this.items.clear()
        this.items.addAll(items)
        // Redraws all rows instead of computing a diff.
        notifyDataSetChanged()
    }
    
    /**
     * 设置删除点击监听器
     */
    fun setOnDeleteClickListener(listener: (GameCollectItemData, Int) -> Unit) {
        this.onDeleteClick = listener
    }
    
    /**
     * 设置项点击监听器
     */
    fun setOnItemClickListener(listener: (GameCollectItemData, Int) -> Unit) {
        this.onItemClick = listener
    }
    
    /**
     * 隐藏大小显示
     */
    fun hideSize() {
        // A one-way switch that no method clears. It takes effect on later binds, so rows already
        // on screen keep their size text until they are rebound.
        sizeHidden = true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        // 初始化尺寸值
        if (tagPadding == 0) {
            // tagPadding of 0 marks the sizes as not yet computed. The context comes from parent
            // because the adapter keeps none of its own.
            tagPadding = DensityUtil.dpToPx(parent.context, 4f).toInt()
            tagMarginEnd = DensityUtil.dpToPx(parent.context, 8f).toInt()
            cornerRadius = DensityUtil.dpToPx(parent.context, 10f).toInt()
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_collection, parent, false)
        return CollectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // 加载游戏图标
        Glide.with(holder.icon).load(items[position].cover).apply(requestOptions).into(holder.icon)

        // Applies the corner radius in pixels, taken from the first view creation, on every bind.
        holder.icon.setCorners(cornerRadius)

        // 设置文本内容
        holder.name.text = items[position].title
        holder.type.text = items[position].type
        // When hidden, the size text is set to empty.
        holder.size.text = if (sizeHidden) "" else items[position].size

        // 动态添加标签
        holder.tags.removeAllViews()
        // Null tags add no chips. The string is split on commas without trimming, so "a, b" yields
        // "a" and " b", and an empty string yields one empty chip.
        items[position].tags?.split(',')?.forEach { tag ->
            val view = TextView(holder.itemView.context)
            // This must be assigned before the marginEnd cast below. LinearLayout.LayoutParams is
            // a MarginLayoutParams.
            view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.setPadding(tagPadding, 0, tagPadding, 0)
            (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = tagMarginEnd
            view.text = tag
            view.textSize = 10f
            view.setTextColor(view.context.resources.getColor(R.color.gray))
            view.setBackgroundResource(R.drawable.btn_tag_bg)
            holder.tags.addView(view)
        }

        // 点击事件
        holder.itemView.setOnClickListener { view ->
            onItemClick?.invoke(items[position], position)
        }

        // 左滑删除功能实现
        // MOVE and UP use the start point with !!, so they rely on an ACTION_DOWN arriving first.
        // All state is reset on each DOWN.
        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
            // This state lives in an anonymous listener created on each bind, so every row tracks
            // its own gesture.
            private var clickSlop = 0.0f                // 点击阈值
            private var swipeSlop = 0.0f                // 滑动阈值
            // The content's top and bottom captured at touch-down are reused when snapping, so
            // only the horizontal position changes.
            private var itemTop = 0                     // 项的顶部位置
            private var itemBottom = 0                  // 项的底部位置
            private var startPoint: PointF? = null      // 触摸起始点
            private var currentPoint: PointF? = null    // 当前触摸点

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only DOWN, MOVE and UP have branches. Any other action, including CANCEL,
                // matches none of them but is still consumed.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // 初始化触摸状态
                        clickSlop = DensityUtil.dpToPx(v.context, 10f)
                        // Both thresholds are recomputed on every DOWN from the view's context. 10
                        // dp separates a tap from a drag, and 30 dp is the leftward travel needed
                        // to open.
                        swipeSlop = DensityUtil.dpToPx(v.context, 30f)
                        itemTop = holder.contentView.top
                        itemBottom = holder.contentView.bottom
                        startPoint = PointF(event.x, event.y)
                        // currentPoint starts as a separate copy, so MOVE updates never alter
                        // startPoint.
                        currentPoint = PointF(startPoint!!.x, startPoint!!.y)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // 水平滑动时禁用父容器的截获和滑动刷新
                        if (Math.abs(event.x - startPoint!!.x) > clickSlop) {
                            // Once the finger has moved more than clickSlop horizontally from the
                            // start, the RecyclerView stops intercepting and pull-to-refresh is
                            // switched off. The cast requires the RecyclerView's parent to be a
                            // SwipeRefreshLayout.
                            holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
                            (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = false
                            // Shifts by the step since the previous event, not since DOWN.
                            // Example: MOVE events at x=120 then x=115, the first past the slop
                            // and the previous event at x=100, shift the content +20 then −5.
                            slideContent(holder, (event.x - currentPoint!!.x).toInt())
                        }
                        // Updated on every MOVE, even below the slop, so the next shift is
                        // measured from here.
                        currentPoint!!.set(event.x, event.y)
                    }

                    MotionEvent.ACTION_UP -> {
                        // The total travel since DOWN decides both the snap and whether the
                        // gesture counts as a tap.
                        val dx = event.x - startPoint!!.x
                        val dy = event.y - startPoint!!.y

                        // A left swipe beyond 30 dp opens the row. Example: with swipeSlop at 90
                        // px and right padding 0, the content's left edge is set to −180.
                        if (dx < -swipeSlop) {
                            layoutContent(
                                holder,
                                (-2 * swipeSlop - holder.itemView.paddingRight).toInt(),
                                itemTop,
                                itemBottom
                            )
                            // 点击删除按钮
                            holder.delete.setOnClickListener {
                                // Deletion reports the item and the position captured at bind
                                // time.
                                onDeleteClick?.invoke(items[position], position)
                            }
                        } else {
                            // Otherwise the content returns to the item's left padding, and the
                            // delete button stops responding.
                            layoutContent(
                                holder,
                                holder.itemView.paddingLeft + 0,
                                itemTop,
                                itemBottom
                            )
                            holder.delete.setOnClickListener(null)
                        }

                        // Counts as a tap only if travel stays under 10 dp on both axes. Since the
                        // listener consumes events, performClick is what fires the item click
                        // listener.
                        if (Math.max(Math.abs(dx), Math.abs(dy)) < clickSlop) {
                            v.performClick()
                        }

                        // 启用截获和滑动刷新
                        holder.itemView.parent.requestDisallowInterceptTouchEvent(false)
                        (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = true
                    }
                }
                // Returning true from DOWN keeps the later MOVE and UP events coming to this
                // listener.
                return true
            }
        })
    }

    /**
     * 滑动内容布局
     */
    fun slideContent(holder: CollectionViewHolder, dx: Int) {
        // Moves both horizontal edges by dx, keeping the width and vertical bounds unchanged.
        holder.contentView.layout(
            holder.contentView.left + dx,
            holder.contentView.top,
            holder.contentView.right + dx,
            holder.contentView.bottom
        )
    }

    /**
     * 布局内容视图
     */
    fun layoutContent(holder: CollectionViewHolder, left: Int, top: Int, bottom: Int) {
        // The right edge is the left edge plus the full itemView width, so the content keeps its
        // size wherever its left edge lands.
        holder.contentView.layout(
            left,
            top,
            left + holder.itemView.width,
            bottom
        )
    }

    /**
     * 收藏视图持有者
     */
    class CollectionViewHolder : RecyclerView.ViewHolder {
        /** 游戏图标 */
        lateinit var icon: CornerImageView
        
        /** 游戏信息布局 */
        lateinit var info: LinearLayout
        
        /** 游戏名称 */
        lateinit var name: TextView
        
        /** 游戏类型 */
        lateinit var type: TextView
        
        /** 游戏大小 */
        lateinit var size: TextView
        
        /** 标签布局 */
        lateinit var tags: LinearLayout
        
        /** 内容布局 */
        lateinit var contentView: RelativeLayout
        
        /** 删除按钮 */
        lateinit var delete: LinearLayout

        /**
         * Resolves all eight child views once. contentView is the part moved by the swipe code,
         * and delete is the view whose click is set on UP.
         */
        constructor(itemView: View) : super(itemView) {
            icon = itemView.findViewById(R.id.iv_game_icon)
            info = itemView.findViewById(R.id.ll_game_info)
            name = itemView.findViewById(R.id.tv_game_name)
            type = itemView.findViewById(R.id.tv_game_type)
            size = itemView.findViewById(R.id.tv_game_size)
            tags = itemView.findViewById(R.id.ll_tags)
            contentView = itemView.findViewById(R.id.rl_body)
            delete = itemView.findViewById(R.id.ll_delete)
        }
    }
}
