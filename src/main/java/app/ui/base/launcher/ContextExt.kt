package app.ui.base.launcher

import android.content.Context
import e.a.a.launcher.DensityUtil

/**
 * dp to px with this context's density.
 */
fun Context.dp2px(dp: Float): Float = DensityUtil.dpToPx(this, dp)
