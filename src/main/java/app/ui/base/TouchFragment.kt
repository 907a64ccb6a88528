/*
 * Fragment base with an overridable touch hook that by default reports the event as unhandled.
 */
package app.ui.base

import android.view.MotionEvent
import androidx.fragment.app.Fragment

/**
 * App通用Fragment
 */
open class TouchFragment : Fragment() {
    open fun onTouchEvent(event: MotionEvent): Boolean {return false}
}
