/*
 * A text view that paints a rounded bar behind its text and fills it left to right in proportion
 * to a 0–100 progress value, changing colors once progress reaches 100. Colors start from property
 * defaults and are overridden by XML attributes in init. onLayout sizes the bar, setProgress picks
 * colors and redraws, and onDraw paints the clipped bar before the text.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import e.a.a.launcher.DensityUtil
import com.xiawaninstall.tool.R

class DownloadProgressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * These colors are read only in setProgress, so changing one takes effect at the next
     * setProgress call.
     */
    @ColorInt
    var progressingBackgroundColor: Int =
        Color.parseColor("#33FF461C")

    @ColorInt
    var progressingTextColor =
        ResourcesCompat.getColor(resources, R.color.color_main, null)

    @ColorInt
    var finishTextColor =
        Color.WHITE

    @ColorInt
    var finishBackgroundColor =
        ResourcesCompat.getColor(resources, R.color.color_main, null)


    private val rect = RectF()
    private val paint: Paint
    private var progress = 0
    private val borderInset =
        DensityUtil.dpToPx(context, 1f)

    init {
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // Initial fill equals the default progressing color; setProgress replaces it.
        paint.color = Color.parseColor("#33FF461C")
        val styled =
            context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressTextView)
        finishTextColor = styled.getColor(
            R.styleable.DownloadProgressTextView_finishTextColor,
            finishTextColor
        )
        finishBackgroundColor = styled.getColor(
            R.styleable.DownloadProgressTextView_finishBackgroundColor,
            finishBackgroundColor
        )
        progressingTextColor = styled.getColor(
            R.styleable.DownloadProgressTextView_progressingTextColor,
            progressingTextColor
        )
        progressingBackgroundColor = styled.getColor(
            R.styleable.DownloadProgressTextView_progressingBackgroundColor,
            progressingBackgroundColor
        )
        styled.recycle()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // Exactly one branch runs: any value of 100 or more counts as finished, anything lower as
        // in progress.
        if (progress >= 100F) {
            paint.color = finishBackgroundColor
            setTextColor(finishTextColor)
        } else if (progress < 100F) {
            paint.color = progressingBackgroundColor
            setTextColor(progressingTextColor)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        // Float division, e.g. width 200 gives right 199 and progress 40 clips at 79.6; values
        // above 100 show the full bar and negative ones show none.
        canvas.clipRect(0F, 0F, rect.right * progress / 100, rect.bottom)
        // Radius is half of rect.bottom, which includes the top inset, e.g. height 40 with a 1 px
        // inset gives 19.5.
        canvas.drawRoundRect(rect, rect.bottom / 2, rect.bottom / 2, paint)
        canvas.restoreToCount(save)
        // Drawn after the bar so the text sits on top of it.
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The bar is inset on every side by 1 dp converted to pixels.
        rect.set(borderInset, borderInset, width - borderInset, height - borderInset)
    }
}
