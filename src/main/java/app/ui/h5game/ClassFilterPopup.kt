/*
 * Shows a full-width popup of class options, three per row, that slides down beneath an anchor
 * view and reports the tapped option's key. The constructor builds one option per map entry and
 * preselects the entry whose key equals classId. onOptionClicked keeps at most one option selected
 * and passes the new choice to onClassSelected. show() reveals the mask and plays the entry slide,
 * while dismiss() plays the reverse slide and only then hides the mask and closes the window
 * through dismissWindow().
 */
package app.ui.h5game

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.TextView
import e.a.a.launcher.DensityUtil
import app.ui.binding.H5SmallGameFilterPopupBinding
import app.ui.binding.PopupH5SmallGameFilterBinding
import com.jaldevex.install.widget.LineWrapLayout

/**
 * The content view is inflated from the binding root and must be a LineWrapLayout, because init
 * casts it to one; the final true makes the window focusable.
 */
class ClassFilterPopup(private val anchor: View, private val maskView: View, classifications: Map<String, String>, classId: String)
    : PopupWindow(PopupH5SmallGameFilterBinding.inflate(LayoutInflater.from(anchor.context)).root,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true) {

    /**
     * Holds the last preselected or tapped option. After a second tap on the same option it still
     * points at that option, now deselected.
     */
    private var selectedView: View? = null

    /**
     * Receives the entry key when an option becomes selected, or an empty string when the tapped
     * option is toggled off.
     */
    var onClassSelected: ((String) -> Unit)? = null

    /**
     * Is true from the start of the exit slide until it ends. Callers read it so they do not open
     * another popup while this one is still sliding away.
     */
    var dismissing: Boolean = false
        private set

    init {
        val marginBottomPx = DensityUtil.dpToPx(anchor.context, 10f).toInt()
        val displayMetrics = DisplayMetrics()
        // The real metrics give the full display width. At 1080 px with 54 dp at density 3 (162
        // px), each option is (1080 - 162) / 3 = 306 px wide.
        anchor.display.getRealMetrics(displayMetrics)
        // Three options per row
        val widthPx = (displayMetrics.widthPixels - DensityUtil.dpToPx(anchor.context, 54f).toInt()) / 3
        val lineWrapLayout = contentView as LineWrapLayout
        // Options appear in the map's iteration order.
        for (classification in classifications) {
            // Because the item is attached to the layout, its layoutParams are already
            // LineWrapLayout.LayoutParams, so the cast below works.
            val textView = H5SmallGameFilterPopupBinding.inflate(LayoutInflater.from(lineWrapLayout.context), lineWrapLayout, true).root
            textView.text = classification.value
            val lineWrapParams = textView.layoutParams as LineWrapLayout.LayoutParams
            lineWrapParams.width = widthPx
            lineWrapParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lineWrapParams.bottomMargin = marginBottomPx
            textView.layoutParams = lineWrapParams
            textView.setOnClickListener {
                onOptionClicked(textView, classification)
            }

            // If no key equals classId, no option starts selected.
            if (classification.key == classId) {
                textView.isSelected = true
                selectedView = textView
            }
        }
    }

    /**
     * If B is tapped while A is selected, A is cleared and B is selected, sending B's key. Tapping
     * B again deselects it and sends an empty string.
     */
    private fun onOptionClicked(textView: TextView, classification: Map.Entry<String, String>) {
        if (textView != selectedView) {
            selectedView?.isSelected = false
        }
        textView.isSelected = !textView.isSelected
        selectedView = textView
        onClassSelected?.invoke(if (textView.isSelected) classification.key else "")
    }

    /**
     * from and to are fractions of the content's own height, so -1 places it one full height above
     * its resting position.
     */
    fun createSlideAnimation(from: Float, to: Float): Animation {
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to
        )
        animation.duration = 300
        animation.interpolator = DecelerateInterpolator()
        return animation
    }

    /**
     * Any dismiss() call first runs the upward slide. The real close happens only when the
     * animation ends.
     */
    override fun dismiss() {
        dismissing = true
        val animation = createSlideAnimation(0f, -1f)
        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {}

            // The mask is hidden and the flag cleared before the super dismiss, so callers see the
            // popup as finished once the window is gone.
            override fun onAnimationEnd(animation: Animation) {
                maskView.visibility = View.GONE
                dismissing = false
                dismissWindow()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        contentView.startAnimation(animation)
    }

    fun show() {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val animation = createSlideAnimation(-1f, 0f)
        maskView.visibility = View.VISIBLE
        contentView.startAnimation(animation)
        // The window's top sits at the anchor's bottom edge on screen. An anchor at y = 200 with
        // height 120 places the popup at y = 320.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.height)
    }

    /**
     * Closes the window immediately, skipping the slide animation and the mask and flag updates.
     */
    fun dismissWindow() {
        super.dismiss()
    }
}
