/*
 * A Glide target for CornerImageView that shows a background resource while an image loads or
 * after a load fails. It clears that background once an image is set or the load is cleared.
 */
package e.a.a.launcher

import android.graphics.drawable.Drawable
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

class CornerImageViewTarget(
    private val bgResId: Int,
    private val aspectRatio: Float,
    private val cornerImageView: CornerImageView
) : DrawableImageViewTarget(cornerImageView) {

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
        if (aspectRatio > 0f && view is CornerImageView && resource != null) {
            // The image's width to height ratio is clamped between 1/aspectRatio and aspectRatio.
            // With aspectRatio 2, a 400x100 image (ratio 4) gets 2, and a 100x400 image (ratio
            // 0.25) gets 0.5.
            var ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
            if (ratio > aspectRatio) ratio = aspectRatio
            else if (ratio < 1f / aspectRatio) ratio = 1f / aspectRatio
            (view as CornerImageView).aspectRatio = ratio
        }
        super.setResource(resource)
        // The background is cleared after the image is set, so the loading background does not
        // show behind it.
        view.setBackground(null)
    }
}
