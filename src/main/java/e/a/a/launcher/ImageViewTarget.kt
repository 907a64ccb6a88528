/*
 * A Glide target for a plain ImageView. It shows a background resource while loading or after a
 * failure and clears that background once an image arrives. When the scaleFactor is not 1, it also
 * resizes the view from the image's intrinsic size, capped by maxSizePx.
 */
package e.a.a.launcher

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

class ImageViewTarget(
    private val bgResId: Int,
    private val scaleFactor: Float,
    private val maxSizePx: Float,
    private val imageView: ImageView
) : DrawableImageViewTarget(imageView) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        view.setBackgroundResource(bgResId)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        view.setBackgroundResource(bgResId)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        view.setBackground(null)
    }

    override fun setResource(resource: Drawable?) {
        super.setResource(resource)
        view.setBackground(null)
        // Example: a 200x100 image with scale 2 gives 400x200. With maxSizePx 300, the height of
        // 200 is within the cap, but the width of 400 is not, so the size becomes 300x150. Height
        // is checked first, and the ratio is preserved.
        if (scaleFactor != 1f && resource != null) {
            val w = resource.intrinsicWidth.toFloat()
            val h = resource.intrinsicHeight.toFloat()
            var newW = w * scaleFactor
            var newH = h * scaleFactor
            // A maxSizePx of zero or less means no cap is applied.
            if (maxSizePx > 0f) {
                val ratio = w / h
                if (newH > maxSizePx) {
                    newW = maxSizePx * ratio
                    newH = maxSizePx
                } else if (newW > maxSizePx) {
                    newW = maxSizePx
                    newH = maxSizePx / ratio
                }
            }
            val lp = imageView.layoutParams
            lp.height = newH.toInt()
            lp.width = newW.toInt()
            // The layout params are assigned back so the view lays itself out again at the new
            // size.
            imageView.layoutParams = lp
        }
    }
}
