/*
 * Animates a view from its captured start bounds to its end bounds inside an Android framework
 * transition. It also blends corner radii for RecommendScrollView and corners for CornerImageView.
 * captureValues records bounds and any radii for both scenes. createAnimator wraps them in a
 * BoundsState and drives a 0-to-1 ObjectAnimator whose property setter calls applyFraction each
 * frame. While the transition runs, layout of the view's parent is suppressed, and a transition
 * listener lifts it again on pause, end or cancel.
 */
package app.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import app.ui.transition.ViewBoundsAnimator.setViewBounds
import app.ui.transition.ViewBoundsAnimator.suppressLayout
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendScrollView

class BoundsTransition : Transition() {
    companion object {
        private const val PROPNAME_BOUNDS = "android:recommendChangeBoundsOvershoot:bounds"
        private const val PROPNAME_RADII = "android:recommendChangeBoundsOvershoot:radius"
        private const val PROPNAME_CORNERS = "android:recommendChangeBoundsOvershoot:corners"
        /**
         * Only set is ever used: the animator writes each animated fraction, which goes straight
         * to applyFraction. get always returns 0, and a null state would throw.
         */
        private val ANIM_PROPERTY = object : Property<BoundsState?, Float>(Float::class.java, "ANIM_PROPERTY") {
            override fun get(`object`: BoundsState?): Float {
                return 0f
            }

            override fun set(`object`: BoundsState?, value: Float) {
                applyFraction(`object`!!, value)
            }
        }
        /**
         * Only the bounds key is reported; the radius and corner values are still stored in the
         * same captured map.
         */
        private val transitionProperties = arrayOf(
                PROPNAME_BOUNDS
        )

        /**
         * fraction runs from 0 to 1: at 0 the view takes its start bounds, and at 1 its end bounds. Radii
         * and corners are interpolated only when both start and end arrays were captured, and four
         * entries are read from each.
         */
        private fun applyFraction(state: BoundsState, fraction: Float) {
            // Each of the four radii moves linearly; a start of 0 and an end of 40 give 20 at
            // fraction 0.5.
            if (state.view is RecommendScrollView) {
                val radius = FloatArray(4)
                if (state.startRadius != null && state.endRadius != null) {
                    for (i in 0..3) {
                        radius[i] = state.startRadius[i] + (state.endRadius[i] - state.startRadius[i]) * fraction
                    }
                    (state.view as RecommendScrollView).setCornerRadius(radius)
                }
            }
            if (state.view is CornerImageView) {
                val corners = FloatArray(4)
                if (state.startCorners != null && state.endCorners != null) {
                    for (i in 0..3) {
                        corners[i] = state.startCorners[i] + (state.endCorners[i] - state.startCorners[i]) * fraction
                    }
                    (state.view as CornerImageView).setCornerRadii(corners[0], corners[1], corners[2], corners[3])
                    // Redraws so the new corner values show on this frame.
                    state.view.invalidate()
                }
            }
            val startRect = state.startBounds
            val endRect = state.endBounds
            // These are per-edge deltas from start to end. For example, a start left of 0, an end
            // left of 100 and fraction of 0.25 give a left of 25.
            val left = endRect.left - startRect.left
            val top = endRect.top - startRect.top
            val right = endRect.right - startRect.right
            val bottom = endRect.bottom - startRect.bottom

            // Left and right always move linearly; only top and bottom have the slide-in case
            // below.
            val actLeft = startRect.left + left * fraction
            val actTop: Float
            val actBottom: Float
            val actRight = startRect.right + right * fraction
            // A scroll view entering from above the screen keeps its end height and slides down
            if (state.view is RecommendScrollView && endRect.top > startRect.top && startRect.bottom <= 0) {
                // The height stays fixed while the bottom moves from end.bottom minus the height up
                // to end.bottom. With an end top of 200 and bottom of 500, the height is 300:
                // fraction 0 gives top -100 and bottom 200, and fraction 0.5 gives top 50 and
                // bottom 350.
                val endHeight = (endRect.bottom - endRect.top).toFloat()
                actBottom = endRect.bottom - endHeight * (1 - fraction)
                actTop = actBottom - endHeight
            } else {
                actTop = startRect.top + top * fraction
                actBottom = startRect.bottom + bottom * fraction
            }
            // Bounds are written directly each frame, truncated to whole pixels. Because the
            // parent's layout is suppressed, a layout pass does not reset them mid-animation.
            setViewBounds(state.view, actLeft.toInt(), actTop.toInt(), actRight.toInt(), actBottom.toInt())

        }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {

        captureValues(transitionValues)
    }

    /**
     * Start and end use the same capture. Bounds are in the parent's coordinates, and the radius
     * arrays are stored only for the two view types that have them.
     */
    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        transitionValues.values[PROPNAME_BOUNDS] = Rect(view.left, view.top, view.right, view.bottom)
        if (view is RecommendScrollView) {
            transitionValues.values[PROPNAME_RADII] = view.getCornerRadius()
        }
        if (view is CornerImageView) {
            transitionValues.values[PROPNAME_CORNERS] = view.corners
        }
    }

    /**
     * Holds one view's start and end captures for the animator. An array is null when that view
     * type did not record it.
     */
    class BoundsState(val view: View, val startBounds: Rect, val endBounds: Rect, val startRadius: FloatArray?, val endRadius: FloatArray?, val startCorners: FloatArray?, val endCorners: FloatArray?)

    /**
     * Pause lifts the suppression and resume restores it. Cancel lifts it and sets cancelled, so
     * the end callback does not lift it a second time. The listener removes itself at the end.
     */
    private class SuppressLayoutListener(private val parent: ViewParent) : Transition.TransitionListener {
        private var cancelled = false
        override fun onTransitionResume(transition: Transition) {
            suppressLayout(parent as ViewGroup, true)
        }

        override fun onTransitionPause(transition: Transition) {
            suppressLayout(parent as ViewGroup, false)
        }

        override fun onTransitionStart(transition: Transition) {}
        override fun onTransitionEnd(transition: Transition) {
            if (!cancelled) {
                suppressLayout(parent as ViewGroup, false)
            }
            transition.removeListener(this)
        }

        override fun onTransitionCancel(transition: Transition) {
            suppressLayout(parent as ViewGroup, false)
            cancelled = true
        }

    }


    private class BoundsAnimatorListener(@SuppressLint("StaticFieldLeak") private val state: BoundsState) : AnimatorListenerAdapter()

    /**
     * Returns no animator unless both scenes were captured. The end scene's view is the one
     * animated. Layout suppression on its parent starts here, before the animator runs.
     */
    override fun createAnimator(sceneRoot: ViewGroup?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }
        val startBounds = startValues.values[PROPNAME_BOUNDS] as Rect
        val endBounds = endValues.values[PROPNAME_BOUNDS] as Rect

        val view = endValues.view
        val parent = view.parent

        val state = BoundsState(view, startBounds, endBounds, startValues.values[PROPNAME_RADII] as FloatArray?, endValues.values[PROPNAME_RADII] as FloatArray?, startValues.values[PROPNAME_CORNERS] as FloatArray?, endValues.values[PROPNAME_CORNERS] as FloatArray?)
        val animator = ObjectAnimator.ofFloat(state, ANIM_PROPERTY, 0f, 1f)
        animator.addListener(BoundsAnimatorListener(state))
        if (parent is ViewGroup) {
            suppressLayout(parent, true)
            addListener(SuppressLayoutListener(parent))
        }
        return animator
    }

    override fun getTransitionProperties(): Array<String> {
        return transitionProperties
    }
}
