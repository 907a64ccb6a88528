package app.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * A page of the screenshot viewer: the whole screenshot, fitted and centred.
 */
class ScreenshotImageView(context: Context) : AppCompatImageView(context)
