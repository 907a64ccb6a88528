/*
 * Gives a LinearLayout a default elevation so that it casts a shadow.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import e.a.a.launcher.DensityUtil

/**
 * LinearLayout that casts a shadow like [ProjectionConstraintLayout].
 */
class ProjectionLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        // Any nonzero elevation, as from the layout XML, is kept; only 0 becomes 4dp in px.
        if (elevation == 0f) elevation = DensityUtil.dpToPx(context, 4f)
    }
}
