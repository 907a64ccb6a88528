package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import e.a.a.launcher.DensityUtil

/**
 * ConstraintLayout that casts a shadow: without an android:elevation of its own it is raised by
 * 4dp, and the shadow follows the outline of its background.
 */
class ProjectionConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        // An elevation set in XML is already applied before init. An explicit 0dp also becomes
        // 4dp.
        if (elevation == 0f) elevation = DensityUtil.dpToPx(context, 4f)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = LayoutParams(context, attrs)

    /**
     * Children inflated inside get this type, which is still a ConstraintLayout one.
     */
    class LayoutParams(context: Context, attrs: AttributeSet?) : ConstraintLayout.LayoutParams(context, attrs)
}
