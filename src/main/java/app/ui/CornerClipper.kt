/*
 * Rounds a view's corners by painting over the canvas with a mask paint rather than clipping it.
 * updatePath must run with the view size before draw. Below API 27, draw paints the rounded
 * rectangle with DST_IN, which keeps content only inside it. From API 27 on, it paints the region
 * outside that rectangle with DST_OUT, which erases content there.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build

class CornerClipper(
    var topLeftRadius: Float,
    var topRightRadius: Float,
    var bottomLeftRadius: Float,
    var bottomRightRadius: Float
) {
    private val path = Path()
    private var maskPath = Path()
    private var paint =
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            xfermode =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                } else {
                    PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                }
        }

    /**
     * False only when all four radii are zero or negative.
     */
    val hasRadius: Boolean
        get() =
            topLeftRadius > 0 ||
                    topRightRadius > 0 ||
                    bottomLeftRadius > 0 ||
                    bottomRightRadius > 0

    fun draw(canvas: Canvas) {
        // 根据画布的大小和圆角半径，裁剪画布形状
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(path, paint)
        } else {
            canvas.drawPath(maskPath, paint)
        }
    }

    fun updatePath(viewWidth: Int, viewHeight: Int) {
        path.reset()
        val width = viewWidth.toFloat()
        val height = viewHeight.toFloat()
        // Each corner gives an x and a y radius, in the clockwise order top-left, top-right,
        // bottom-right, bottom-left that addRoundRect expects.
        val radiusArray =
            floatArrayOf(
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
            )
        path.addRoundRect(0f, 0f, width, height, radiusArray, Path.Direction.CW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            maskPath.reset()
            // The frame reaches one pixel past each edge, so after the rounded rectangle is
            // subtracted the mask extends fully to the borders.
            maskPath.addRect(-1f, -1f, width + 1f, height + 1f, Path.Direction.CW)

            // 遮罩为整个区域减去圆角矩形
            maskPath.op(path, Path.Op.DIFFERENCE)
        }
    }
}
