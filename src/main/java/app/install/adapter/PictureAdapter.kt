/*
 * Shows a list of screenshot URLs as images loaded by Glide into a target built by
 * ImageTargets.createTarget, and reports taps with the URL and its position. The height value
 * passed to that target is computed on the first onCreateViewHolder, which runs before any bind
 * can use it.
 */
package app.install.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.xiawaninstall.tool.R
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import com.bumptech.glide.Glide

/**
 * 截图Adapter
 * 功能：管理和显示游戏截图列表，支持点击
 */
class PictureAdapter(
    /** 截图URL列表 */
    private val screenshotUrls: List<String>,
    
    /** 项点击回调 */
    private val onItemClick: ((String, Int) -> Unit)?
) : RecyclerView.Adapter<PictureAdapter.ScreenshotViewHolder>() {
    
    /** 截图高度 */
    private var screenshotHeight = -1f

    /**
     * Resets the ImageView to wrap_content on each bind, so any size left from an earlier bind is
     * cleared before the new load.
     */
    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int) {
        // 设置ImageView布局参数
        holder.image.layoutParams = holder.image.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT  // 自适应宽度
            height = ViewGroup.LayoutParams.WRAP_CONTENT // 自适应高度
        }

        // 加载截图图片
        Glide.with(holder.image)
            .load(screenshotUrls[position])
            .into(
                ImageTargets.createTarget(

                    holder.image,
                    R.mipmap.ic_placeholder, // 占位图
                    1.25f,
                    screenshotHeight  // 高度
                )
            )

        // 点击事件
        holder.image.setOnClickListener { view ->
            onItemClick?.invoke(screenshotUrls[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotViewHolder {
        // 初始化截图高度
        if (screenshotHeight <= 0) {
            // -1 marks the height as not yet computed. It is set once from the parent's context to
            // the dpToPx result for 200 and then shared by all rows.
            screenshotHeight = DensityUtil.dpToPx(parent.context, 200f)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_details_screenshot, parent, false)
        return ScreenshotViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list is kept as passed and never replaced, so the count follows that list's size.
        return screenshotUrls.size
    }

    /**
     * 截图视图持有者
     */
    class ScreenshotViewHolder : RecyclerView.ViewHolder {
        /** 截图图片视图 */
        lateinit var image: ImageView
        
        /**
         * Looks up iv_screenshot once per holder.
         */
        constructor(view: View) : super(view) {
            image = view.findViewById(R.id.iv_screenshot)
        }
    }
}
