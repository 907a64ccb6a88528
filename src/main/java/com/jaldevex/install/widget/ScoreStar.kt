/*
 * Draws a rating as an empty-star image with a full-star image over it, clipped to a fraction of
 * the width. onMeasure picks a size that keeps the empty star's intrinsic aspect ratio where the
 * specs leave room. It also sets both drawables' bounds to the padded content area, so onDraw only
 * translates and clips. setStarPercent stores the fraction and triggers a redraw.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.xiawaninstall.tool.R
import kotlin.math.abs

/**
 * 星级显示控件
 */
class ScoreStar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** 空星星 */
    private val starNoneDrawable: Drawable? =
        ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_score_star_none, null)

    /** 满星星 */
    private val starFullDrawable: Drawable? =
        ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_score_star_full, null)

    /** 星星的尺寸 */
    private val starWidth = starNoneDrawable?.intrinsicWidth ?: 0
    /**
     * Both dimensions come from the empty-star image and are 0 when it failed to load, in which
     * case onDraw draws nothing.
     */
    private val starHeight = starNoneDrawable?.intrinsicHeight ?: 0

    /** 完成的百分比 */
    private var starPercent = 0.0F

    /**
     * 测量尺寸
     */
    private fun measureStarDimension(desiredSize: Int, measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (specMode) {
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.AT_MOST -> minOf(desiredSize, specSize)
            else -> desiredSize
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (
            starNoneDrawable == null ||
            starFullDrawable == null ||
            starWidth == 0 ||
            starHeight == 0
        ) {
            return
        }

        val count = canvas.saveCount
        canvas.save()
        // The padding offset is applied once here, because both drawables' bounds start at 0,0.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        // 画空星星
        starNoneDrawable.draw(canvas)
        // 画满星星
        if (starPercent > 0.0f) {
            val drawWidth = width - paddingLeft - paddingRight
            val drawHeight = height - paddingTop - paddingBottom
            val clipCount = canvas.saveCount
            canvas.save()
            // The clip keeps the left starPercent of the content width: with 100 px and 0.35, the
            // first 35 px show full stars over the empty ones.
            canvas.clipRect(0f, 0f, drawWidth * starPercent, drawHeight.toFloat())
            starFullDrawable.draw(canvas)
            canvas.restoreToCount(clipCount)
        }
        canvas.restoreToCount(count)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (starNoneDrawable == null || starFullDrawable == null) {
            return
        }

        val measuredWidth: Int
        val measuredHeight: Int

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val desiredAspect = starWidth.coerceAtLeast(1).toFloat() /
                starHeight.coerceAtLeast(1).toFloat()

        val widthDeterminate = widthSpecMode == MeasureSpec.EXACTLY
        val heightDeterminate = heightSpecMode == MeasureSpec.EXACTLY

        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom
        // When both specs are exact, resolveSizeAndState returns the spec sizes, so the image is
        // stretched to fit them whatever its aspect.
        if (widthDeterminate && heightDeterminate) {
            // 宽高都是精确值
            measuredWidth = View.resolveSizeAndState(
                (starWidth.coerceAtLeast(1) + horizontalPadding)
                    .coerceAtLeast(suggestedMinimumWidth),
                widthMeasureSpec,
                0
            )
            measuredHeight = View.resolveSizeAndState(
                (starHeight.coerceAtLeast(1) + verticalPadding)
                    .coerceAtLeast(suggestedMinimumHeight),
                heightMeasureSpec,
                0
            )
        } else {
            // 宽高至少有一个不是精确值
            val originalWidth = starWidth.coerceAtLeast(1)
            val originalHeight = starHeight.coerceAtLeast(1)

            var viewWidth = measureStarDimension(
                originalWidth + horizontalPadding,
                widthMeasureSpec
            )
            var viewHeight = measureStarDimension(
                originalHeight + verticalPadding,
                heightMeasureSpec
            )
            var resultWidth = viewWidth

            if (desiredAspect != 0.0f) {
                val actualAspect = (viewWidth - horizontalPadding) /
                        (viewHeight - verticalPadding).toFloat()
                // When a side is free, it is recomputed from the other side using the image's
                // aspect. For example, a 200x40 image with an exact width of 100 and an AT_MOST
                // height of 500 first measures 100x40, then newHeight = 100 / 5 = 20, giving
                // 100x20.
                if (abs(actualAspect - desiredAspect) > 0.0000001) {
                    var done = false
                    if (!widthDeterminate) {
                        // 宽度可调整
                        val newWidth =
                            (desiredAspect * (viewHeight - verticalPadding)).toInt() +
                                    horizontalPadding
                        // The new width is clamped against the width spec again only when the
                        // height is fixed; if it does not fit, the clamped width is kept and the
                        // height branch below gets its turn.
                        if (heightDeterminate) {
                            viewWidth = measureStarDimension(newWidth, widthMeasureSpec)
                        }
                        // 检查新宽度是否超出限制
                        if (newWidth <= viewWidth) {
                            resultWidth = newWidth
                            done = true
                        } else {
                            resultWidth = viewWidth
                        }
                    }
                    if (!done && !heightDeterminate) {
                        // 高度可调整
                        val newHeight =
                            ((resultWidth - horizontalPadding) / desiredAspect).toInt() +
                                    verticalPadding
                        if (widthDeterminate) {
                            viewHeight = measureStarDimension(newHeight, heightMeasureSpec)
                        }

                        // 检查新高度是否超出限制
                        if (newHeight <= viewHeight) {
                            viewHeight = newHeight
                        }
                    }
                }
            }
            measuredWidth = resultWidth
            measuredHeight = viewHeight
        }

        // The bounds are the measured size minus the padding, which matches the translate in
        // onDraw.
        val drawWidth = measuredWidth - paddingLeft - paddingRight
        val drawHeight = measuredHeight - paddingTop - paddingBottom
        starNoneDrawable.setBounds(0, 0, drawWidth, drawHeight)
        starFullDrawable.setBounds(0, 0, drawWidth, drawHeight)

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * 设置百分比
     */
    fun setStarPercent(percent: Float) {
        // An equal value skips the redraw; the value is used as a fraction of the content width,
        // so 0 shows only empty stars.
        if (starPercent == percent) return
        starPercent = percent
        invalidate()
    }
}
