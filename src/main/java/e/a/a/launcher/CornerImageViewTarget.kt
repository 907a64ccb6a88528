package e.a.a.launcher

import android.graphics.drawable.Drawable
import com.jaldevex.install.widget.CornerImageView
import e.b.a.r.k.c_2

class CornerImageViewTarget(
    private val bgResId: Int,
    private val aspectRatio: Float,
    private val cornerImageView: CornerImageView
) : c_2(cornerImageView) {

    override fun e(errorDrawable: Drawable?) {
        super.e(errorDrawable)
        g.setBackgroundResource(bgResId)
    }

    override fun h(placeholder: Drawable?) {
        super.h(placeholder)
        g.setBackgroundResource(bgResId)
    }

    override fun j(placeholder: Drawable?) {
        super.j(placeholder)
        g.setBackground(null)
    }

    override fun r(resource: Drawable?) {
        // The drawable's width-to-height ratio is clamped to between 1/aspectRatio and
        // aspectRatio. With aspectRatio 2, a 400x100 image gets 2 and a 100x400 image gets 0.5.
        if (aspectRatio > 0f && g is CornerImageView && resource != null) {
            var ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
            if (ratio > aspectRatio) ratio = aspectRatio
            else if (ratio < 1f / aspectRatio) ratio = 1f / aspectRatio
            (g as CornerImageView).aspectRatio = ratio
        }
        // The ratio is set before the superclass call, so the view has its shape before it
        // receives the drawable.
        super.r(resource)
        g.setBackground(null)
    }
}
