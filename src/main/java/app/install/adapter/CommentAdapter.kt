/*
 * Binds GameCommentData rows into item_comment views, showing avatar, name, time, text, like
 * state, like and reply counts, and an inline preview of up to three replies followed by a "view
 * all N replies" line. The spacing and colour values are worked out once when the adapter is built
 * and reused on every bind. Clicks are passed to four optional callbacks that callers register
 * through the setter methods. A callback left unset turns its click into a no-op. onBindViewHolder
 * empties the preview container and fills it again with rows from buildReplyView, because a
 * recycled holder still holds the views of its earlier item.
 */
package app.install.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameCommentData
import com.xiawaninstall.tool.R
import cn.droidlover.xrecyclerview.RecyclerAdapter
import e.a.a.launcher.DensityUtil
import com.bumptech.glide.Glide

/**
 * 评论Adapter
 * 功能：管理和显示游戏评论列表，支持回复、点赞等功能
 */
class CommentAdapter(context: Context) : 
    RecyclerAdapter<GameCommentData, CommentAdapter.CommentViewHolder>(context) {

    /** 基础间距 */
    private val tagPaddingSize: Int = DensityUtil.dpToPx(context, 4f).toInt()
    
    /** 回复水平间距 */
    private val tagMarginSize: Int = tagPaddingSize * 3
    
    /** 回复边距 */
    private val replyMarginEnd: Int = DensityUtil.dpToPx(context, 15f).toInt()
    
    /** 回复昵称颜色 */
    private val replyNickNameColor: Int = getColor(R.color.color_reply_blue)
    
    /** 文本颜色 */
    private val textColor: Int = getColor(R.color.color_text)
    
    /** 回复点击回调 */
    private var onReplyClick: ((GameCommentData, Int) -> Unit)? = null
    
    /** 项点击回调 */
    private var onItemClick: ((GameCommentData, Int) -> Unit)? = null
    
    /** 子回复点击回调 */
    private var onSubReplyClick: ((GameCommentData, GameCommentData) -> Unit)? = null
    
    /** 点赞点击回调 */
    private var onLikeClick: ((GameCommentData, ImageView) -> Unit)? = null

    /**
     * 设置回复点击监听器
     */
    fun setOnReplyClickListener(listener: (GameCommentData, Int) -> Unit) {
        // Replaces any earlier listener, so only the last one set is called. It receives the
        // comment and the adapter position captured when the row was bound.
        onReplyClick = listener
    }

    /**
     * 设置项点击监听器
     */
    fun setOnItemClickListener(listener: (GameCommentData, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * 设置子回复点击监听器
     */
    fun setOnSubReplyClickListener(listener: (GameCommentData, GameCommentData) -> Unit) {
        // The listener gets the parent comment first and the tapped reply second.
        onSubReplyClick = listener
    }

    /**
     * 设置点赞点击监听器
     */
    fun setOnLikeClickListener(listener: (GameCommentData, ImageView) -> Unit) {
        // The listener gets the like ImageView itself, so it can swap the icon without a rebind.
        onLikeClick = listener
    }

    override fun getItemCount(): Int {
        // The count comes from the inherited items list, so reply previews never add rows of their
        // own.
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        // attachToRoot is false so RecyclerView can attach the view itself, while passing parent
        // still lets the root's layout params be resolved.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * 构建回复视图
     */
    fun buildReplyView(item: GameCommentData): TextView {
        // A new TextView is built on every call. Nothing is cached, so each bind creates fresh
        // reply rows.
        val replyTextView = TextView(context)
        // LinearLayout params suit the ll_reply_preview container that the row is added to. A top
        // margin of one base gap separates stacked replies.
        replyTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = tagPaddingSize
        }
        replyTextView.textSize = 14f
        replyTextView.setTextColor(textColor)
        // Example: with a 12 px base gap, the horizontal padding is 36 px and the vertical padding
        // is 6 px.
        replyTextView.setPaddingRelative(tagMarginSize, tagPaddingSize / 2, tagMarginSize, tagPaddingSize / 2)

        // 设置回复内容（用户昵称加颜色）
        val tip = SpannableString("${item.userName}: ${item.comment}").apply {
            // Only the nickname is coloured. The span covers indices 0 until userName.length, so
            // ": " and the comment keep textColor. Example: name "abc" and comment "ok" give "abc:
            // ok" with chars 0–2 coloured. An empty name gives a zero-length span.
            setSpan(ForegroundColorSpan(replyNickNameColor), 0, item.userName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        replyTextView.text = tip

        return replyTextView
    }

    /**
     * Silences lint's warning about building displayed text by concatenation, as the "view all"
     * label does.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // Glide ties the request to the avatar view, so a rebind of a recycled holder replaces the
        // load started for its earlier item.
        Glide.with(holder.avatar).load(items[position].avatar).into(holder.avatar)

        holder.name.text = items[position].userName
        holder.time.text = items[position].addTime
        holder.content.text = items[position].comment
        holder.like.setImageResource(
            if (items[position].isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off
        )
        holder.likeCount.text = items[position].likeCount.toString()
        // A null reply list shows 0, the same as an empty one.
        holder.replyCount.text = (items[position].replyList?.size ?: 0).toString()

        // 回复预览布局设置
        val replyLayoutParams = holder.replyList.layoutParams as RelativeLayout.LayoutParams
        // Params are set again on every bind. The cast requires ll_reply_preview to sit directly
        // in a RelativeLayout, otherwise ClassCastException. ALIGN_START lines the preview up with
        // the name's start edge.
        replyLayoutParams.addRule(RelativeLayout.ALIGN_START, holder.name.id)
        replyLayoutParams.marginEnd = replyMarginEnd
        // The top margin is twice the base gap, e.g. 24 px for a 12 px gap.
        replyLayoutParams.topMargin = 2 * tagPaddingSize
        holder.replyList.layoutParams = replyLayoutParams
        holder.replyList.setBackgroundResource(R.drawable.bg_reply_preview)
        // Removes the rows of whatever item this holder showed before. Without this, recycled
        // holders would stack old replies above the new ones.
        holder.replyList.removeAllViews()

        // 构建回复预览（显示前3条）
        if (items[position].replyList?.isEmpty() == false) {
            // Counts every reply visited, so only the first three pass the check below and the
            // rest are skipped.
            var replyCounter = 0
            // The top padding is 1.5 gaps truncated to an Int: a 12 px gap gives 18, a 5 px gap
            // gives 7.
            holder.replyList.setPadding(0, (1.5 * tagPaddingSize).toInt(), 0, 0)
            
            // The !! holds because the check above already saw a non-null list. forEach walks the
            // replies in list order.
            items[position].replyList!!.forEach { subItem ->
                if (replyCounter++ < 3) {
                    // Each preview row reports the parent comment and its own reply. It uses the
                    // position captured at bind time.
                    holder.replyList.addView(buildReplyView(subItem).apply {
                        setOnClickListener { view ->
                            onSubReplyClick?.invoke(items[position], subItem)
                        }
                    })
                }
            }

            // 添加"查看全部"提示
            holder.replyList.addView(TextView(context).apply {
                // The summary line is added after the preview rows whenever the list is non-empty,
                // even when there are three replies or fewer.
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = tagPaddingSize
                    bottomMargin = tagMarginSize
                    marginStart = tagMarginSize
                }
                setTextColor(replyNickNameColor)
                textSize = 14f
                // Shows the full reply count, e.g. a list of 7 replies gives 查看全部7条回复 >.
                text = "查看全部${items[position].replyList!!.size}条回复 >"
            })
        }

        // 点击事件设置
        holder.itemView.setOnClickListener { view ->
            onItemClick?.invoke(items[position], position)
        }

        // 点赞点击事件
        holder.like.setOnClickListener { view ->
            onLikeClick?.invoke(items[position], holder.like)
        }

        // 回复点击事件
        holder.reply.setOnClickListener { view ->
            onReplyClick?.invoke(items[position], position)
        }
    }

    /**
     * 评论视图持有者
     */
    class CommentViewHolder : RecyclerView.ViewHolder {
        /** 头像 */
        lateinit var avatar: ImageView
        
        /** 用户名 */
        lateinit var name: TextView
        
        /** 评论时间 */
        lateinit var time: TextView
        
        /** 评论内容 */
        lateinit var content: TextView
        
        /** 点赞数量 */
        lateinit var likeCount: TextView
        
        /** 点赞图标 */
        lateinit var like: ImageView
        
        /** 回复数量 */
        lateinit var replyCount: TextView
        
        /** 回复按钮 */
        lateinit var reply: ImageView
        
        /** 回复列表 */
        lateinit var replyList: LinearLayout

        /**
         * Resolves all nine child views once per holder, so binds only set their content.
         */
        constructor(itemView: View) : super(itemView) {
            avatar = itemView.findViewById(R.id.iv_avatar)
            name = itemView.findViewById(R.id.tv_name)
            time = itemView.findViewById(R.id.tv_time)
            content = itemView.findViewById(R.id.tv_content)
            likeCount = itemView.findViewById(R.id.tv_like_count)
            like = itemView.findViewById(R.id.iv_like)
            replyCount = itemView.findViewById(R.id.tv_reply_count)
            reply = itemView.findViewById(R.id.iv_reply)
            replyList = itemView.findViewById(R.id.ll_reply_preview)
        }
    }
}
