/*
 * Factory methods that build the two Glide targets, with the placeholder mipmap as the default
 * background resource.
 */
package e.a.a.launcher

import android.widget.ImageView
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Utility for creating image load targets.
 */
object ImageTargets {

    fun createTarget(
        view: ImageView,
        bgResId: Int = R.mipmap.ic_placeholder,
        scaleFactor: Float = 1.0f,
        maxSizePx: Float = -1f
    ): DrawableImageViewTarget = ImageViewTarget(bgResId, scaleFactor, maxSizePx, view)

    /**
     * aspectRatio has no default but comes after bgResId, so a caller has to use named arguments
     * to keep the default bgResId.
     */
    fun createCornerTarget(
        view: CornerImageView,
        bgResId: Int = R.mipmap.ic_placeholder,
        aspectRatio: Float
    ): DrawableImageViewTarget = CornerImageViewTarget(bgResId, aspectRatio, view)
}
