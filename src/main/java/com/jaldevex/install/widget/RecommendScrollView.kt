/*
 * Draws three horizontal strips of bitmaps that drift left, with rounded corners on each icon and
 * on the whole view. setData splits the bitmaps into three lists. onDraw derives the scroll offset
 * from the time elapsed since startTimestamp, so the motion follows the clock rather than the
 * frame count. onSizeChanged sizes the icons from the view height, and onDraw keeps requesting
 * frames while status is RUNNING; start, pause and visibility changes switch that status.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.customview.view.AbsSavedState
import e.a.a.launcher.DensityUtil
import app.ui.CornerClipper
import com.xiawaninstall.tool.R

/**
 * 游戏推荐-滚动列表
 */
class RecommendScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyle, defStyleRes) {

    /** 开始时间戳 */
    var startTimestamp = 0L

    /** 每秒滚动的格数 */
    val scrollSpeed = 0.1f

    /** 状态 */
    var status = Status.PAUSED

    /** 画笔 */
    val paint = Paint()

    /** icon的bounds */
    val iconBounds = RectF()

    /** 圆角裁剪的Helper */
    val cornerHelper = CornerClipper(0f, 0f, 0f, 0f)

    /** Icon的圆角类 */
    private val iconCornerHelper = CornerClipper(0f, 0f, 0f, 0f)

    /** 列数为3 */
    val columnCount = 3

    /** Icon的数据 */
    private var iconLists: Array<MutableList<Bitmap>>? = null

    /** 外观的宽高 */
    private var width = 0
    /**
     * Inside this class, these private fields shadow View's width and height properties and are
     * updated only in onSizeChanged, which is why draw and onDraw call getWidth() and getHeight()
     * explicitly.
     */
    private var height = 0

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.RecommendScrollView,
                defStyle,
                defStyleRes
            )
            // Each per-corner radius falls back to cornerRadius and then to 0, so one attribute
            // rounds all four corners while the individual attributes can override it.
            val corner = ta.getDimensionPixelSize(R.styleable.RecommendScrollView_cornerRadius, 0)
            val topLeft = ta.getDimensionPixelSize(
                R.styleable.RecommendScrollView_topLeftRadius,
                corner
            ).toFloat()
            val topRight = ta.getDimensionPixelSize(
                R.styleable.RecommendScrollView_topRightRadius,
                corner
            ).toFloat()
            val bottomLeft = ta.getDimensionPixelSize(
                R.styleable.RecommendScrollView_bottomLeftRadius,
                corner
            ).toFloat()
            val bottomRight = ta.getDimensionPixelSize(
                R.styleable.RecommendScrollView_bottomRightRadius,
                corner
            ).toFloat()
            setCornerRadii(topLeft, topRight, bottomRight, bottomLeft)

            val iconRadius =
                ta.getDimensionPixelSize(R.styleable.RecommendScrollView_iconCornerRadius, 0)
            setIconCornerRadius(iconRadius.toFloat())
            ta.recycle()
        }
    }

    /**
     * 绘制
     */
    private fun drawColumns(canvas: Canvas) {
        val lists = iconLists ?: return
        val time = (System.currentTimeMillis() - startTimestamp)
        // Elapsed seconds times scrollSpeed gives the distance in slots: after 25 s that is 2.5,
        // so moveIndex 2 picks the starting icon and the 0.5 remainder becomes a shift of half a
        // slot in pixels.
        val scrollDistance = time / 1000f * scrollSpeed
        val moveIndex = scrollDistance.toInt()

        // Each strip gets an equal share of the padded height, and the same value is the
        // horizontal step between icons: 300 px with no padding gives 100 px per strip and per
        // slot.
        val columnHeight =
            ((height - paddingTop - paddingBottom) / columnCount).toFloat()
        val moveDistance = (scrollDistance - moveIndex) * columnHeight

        for ((i, col) in lists.withIndex()) {
            // Skipping empty lists also keeps the modulo below from dividing by zero.
            if (col.isEmpty()) continue
            val count = canvas.save()
            val y = paddingTop + i * columnHeight
            canvas.translate(0f, y)
            val startIndex = moveIndex % col.size
            // Odd-numbered strips are shifted by half an icon width, so neighbouring strips are
            // staggered.
            val moreDistance = if (i % 2 == 1) iconBounds.right / 2 else 0f
            drawIconRow(
                col,
                startIndex,
                moveDistance + moreDistance,
                canvas,
                width.toFloat(),
                columnHeight
            )
            canvas.restoreToCount(count)
        }
    }

    /**
     * 绘制Icon列表
     */
    private fun drawIconRow(
        array: MutableList<Bitmap>,
        index: Int,
        scroll: Float,
        canvas: Canvas,
        width: Float,
        height: Float
    ) {
        // 向右绘制
        drawRightIcons(array, index, scroll, canvas, width, height)
        // 向左绘制
        drawLeftIcons(array, index, scroll, canvas, width, height)
    }

    private fun drawLeftIcons(
        array: List<Bitmap>,
        index: Int,
        scroll: Float,
        canvas: Canvas,
        width: Float,
        height: Float
    ) {
        // Starts one slot left of the centre slot used by drawRightIcons and walks leftward,
        // drawing index-1, index-2 and so on; the first term centres each icon in its slot.
        val dx = (height - iconBounds.bottom) / 2 + width / 2
        val count = canvas.save()
        canvas.translate(dx - scroll - height, (height - iconBounds.bottom) / 2)
        val size = array.size
        var i = 0
        while (i * height < width) {
            // Kotlin's % keeps the sign of the dividend, so negative results are wrapped by adding
            // size: with index 0 and 4 icons, (0 - 1) % 4 is -1, which becomes 3.
            val drawIndex = ((index - (i + 1)) % size).let {
                if (it < 0) size + it else it
            }
            canvas.drawBitmap(array[drawIndex], null, iconBounds, paint)
            if (iconCornerHelper.hasRadius) {
                iconCornerHelper.draw(canvas)
            }
            canvas.translate(-height, 0f)
            i++
        }
        canvas.restoreToCount(count)
    }

    private fun drawRightIcons(
        array: MutableList<Bitmap>,
        index: Int,
        scroll: Float,
        canvas: Canvas,
        width: Float,
        height: Float
    ) {
        val dx = (height - iconBounds.bottom) / 2 + width / 2
        val count = canvas.save()
        canvas.translate(dx - scroll, (height - iconBounds.bottom) / 2)
        val size = array.size
        // Starting at -1 makes the first icon drawn array[index] at the centre slot; with a 600 px
        // width and 100 px slots the loop runs for i = -1..5 and draws seven icons.
        var i = -1
        while (i * height < width) {
            val drawIndex = (index + (i + 1)) % size
            canvas.drawBitmap(array[drawIndex], null, iconBounds, paint)
            if (iconCornerHelper.hasRadius) {
                iconCornerHelper.draw(canvas)
            }
            canvas.translate(height, 0f)
            i++
        }
        canvas.restoreToCount(count)
    }

    override fun draw(canvas: Canvas) {
        // The background, onDraw and the corner drawing all go into one offscreen layer, so the
        // corner step acts only on this view's pixels before restore composites the layer.
        canvas.saveLayer(0f, 0f, getWidth().toFloat(), getHeight().toFloat(), null)
        super.draw(canvas)
        // 底色透明 然后进行圆角裁剪 清除超出区域后回复canva
        cornerHelper.draw(canvas)
        canvas.restore()
    }

    /**
     * 设置圆角尺寸
     */
    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        cornerHelper.topLeftRadius = topLeft
        cornerHelper.topRightRadius = topRight
        cornerHelper.bottomLeftRadius = bottomLeft
        cornerHelper.bottomRightRadius = bottomRight
    }

    /**
     * 开始滚动
     */
    fun start() {
        // The invalidate restarts the frame loop in onDraw; the position still comes from
        // startTimestamp, so after a pause the icons jump to where the elapsed time puts them.
        status = Status.RUNNING
        invalidate()
    }

    /**
     * 暂停滚动
     */
    fun pause() {
        status = Status.PAUSED
    }

    /**
     * 获取圆角尺寸：左上、右上、右下、左下
     */
    fun getCornerRadius(): FloatArray {
        return floatArrayOf(
            cornerHelper.topLeftRadius,
            cornerHelper.topRightRadius,
            cornerHelper.bottomRightRadius,
            cornerHelper.bottomLeftRadius
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The timestamp is set only once, so detaching and reattaching keeps the existing
        // timeline.
        if (startTimestamp == 0L) {
            startTimestamp = System.currentTimeMillis()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // When the icons have a corner radius, the strips are drawn into their own layer, so the
        // per-icon corner drawing acts only on that layer.
        if (iconCornerHelper.hasRadius) {
            canvas.saveLayer(0f, 0f, getWidth().toFloat(), getHeight().toFloat(), null)
            drawColumns(canvas)
            canvas.restore()
        } else {
            drawColumns(canvas)
        }

        // Requesting the next frame from inside onDraw forms the animation loop; the loop ends as
        // soon as status is not RUNNING.
        if (status == Status.RUNNING) {
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Without an exact height, 150 dp is used when the spec gives 0; otherwise the height is
        // the smaller of the spec and 150 dp.
        if (heightMode != MeasureSpec.EXACTLY) { // 高度不确定
            val defaultHeight = DensityUtil.dpToPx(context, 150f).toInt()
            // 如果给了高度就去最小值
            heightSize = if (heightSize == 0) {
                defaultHeight
            } else {
                minOf(heightSize, defaultHeight)
            }
        }

        // 如果没有指定固定宽度 则根据计算出来的高适配宽度
        val measuredWidth = if (widthMode != MeasureSpec.EXACTLY) {
            // A non-exact width is capped at twice the height: an AT_MOST width of 1080 px with a
            // 450 px height yields 900 px.
            minOf(widthSize, heightSize * 2) // 最多2倍宽
        } else {
            widthSize
        }

        setMeasuredDimension(measuredWidth, heightSize)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            startTimestamp = state.startTimestamp
            status = state.status
            iconLists = state.iconLists
            super.onRestoreInstanceState(state.superState)
        } else {
            super.onRestoreInstanceState(state)
        }

    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()!!).apply {
            startTimestamp = this@RecommendScrollView.startTimestamp
            status = this@RecommendScrollView.status
            iconLists = this@RecommendScrollView.iconLists
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (width != w) {
            width = w
        }
        // The outer corner path follows every size change, but the icon sizing below is skipped
        // when only the width changed.
        cornerHelper.updatePath(w, h)
        if (height == h) return
        height = h
        // Icons take 90% of a strip's height: a 301 px view with no padding gives 301 / 3 = 100 by
        // integer division, so the icons are 90 px.
        val size = (h - paddingTop - paddingBottom) / columnCount * 0.9f
        iconBounds.set(0f, 0f, size, size)
        iconCornerHelper.updatePath(size.toInt(), size.toInt())
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Becoming visible starts the animation, and any other visibility pauses it, so a hidden
        // view stops scheduling frames.
        if (visibility == VISIBLE) {
            start()
        } else {
            pause()
        }
    }

    /**
     * 设置圆角尺寸
     *
     * @param radius 到x、y轴的距离
     */
    fun setCornerRadius(radius: Float) {
        setCornerRadii(radius, radius, radius, radius)
    }

    /**
     * 设置圆角尺寸
     *
     * @param radiusArray 左上、右上、右下、左下四个角到x、y轴的距离
     */
    fun setCornerRadius(radiusArray: FloatArray) {
        setCornerRadii(radiusArray[0], radiusArray[1], radiusArray[2], radiusArray[3])
    }

    /**
     * 设置数据
     */
    fun setData(iconList: List<Bitmap>) {
        if (iconList.size < columnCount) return
        val lists = Array<MutableList<Bitmap>>(columnCount) { mutableListOf() }
        // The bitmaps are split into three contiguous runs, and the first remainder runs get one
        // extra: 8 icons give colCount 2 and remainder 2, so the ranges are 0..2, 3..5 and 6..7.
        val colCount = iconList.size / columnCount
        var colRemainder = iconList.size % columnCount
        var start = 0

        for (i in 0 until columnCount) {
            var end = start + colCount - 1
            if (colRemainder > 0) {
                colRemainder--
                end += 1
            }
            lists[i].addAll(iconList.subList(start, end + 1))
            start = end + 1
        }
        iconLists = lists
    }

    /**
     * 设置icon的圆角
     */
    fun setIconCornerRadius(radius: Float) {
        iconCornerHelper.topLeftRadius = radius
        iconCornerHelper.topRightRadius = radius
        iconCornerHelper.bottomLeftRadius = radius
        iconCornerHelper.bottomRightRadius = radius
    }

    internal class SavedState(val savedSuperState: Parcelable) : AbsSavedState(savedSuperState) {
        var startTimestamp = 0L
        var iconLists: Array<MutableList<Bitmap>>? = null
        var status = Status.PAUSED

        /**
         * Only the wrapped super state goes into the parcel, so an instance rebuilt by CREATOR has
         * the default timestamp, PAUSED status and no lists.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(savedSuperState, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(
                        source.readParcelable(SavedState::class.java.classLoader)!!
                    )
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    enum class Status : Parcelable {
        //运行
        RUNNING,

        //暂停
        PAUSED;

        override fun describeContents(): Int {
            return 0
        }


        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A Status is parcelled as its name and read back with valueOf, so a missing name or
            // one that matches no constant throws.
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Status> =
                object : Parcelable.Creator<Status> {
                    override fun createFromParcel(source: Parcel): Status {
                        return valueOf(source.readString()!!)
                    }

                    override fun newArray(size: Int): Array<Status?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
