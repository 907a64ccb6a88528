/*
 * Shows a full-width, focusable popup of tag chips that slides in at the anchor's vertical screen
 * position, with a separate overlay view shown while it is open. Construction inflates the layout
 * and adds a leading -1 chip plus one chip per map entry, pre-selecting the chip whose value
 * equals selectedIndex. Chip clicks toggle selection and report through onSelect. dismiss plays a
 * slide-up animation before really closing, dismissNow closes at once, and isDismissing tells
 * callers whether the exit animation is still running.
 */
package app.filter.popup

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
import app.ui.binding.FindGameFilterPopupBinding
import app.ui.binding.PopupFindGameFilterBinding
import com.jaldevex.install.widget.LineWrapLayout

class TagFilterPopup(
    private val anchorView: View,
    private val overlayView: View,
    tags: Map<Int, String>,
    private val selectedIndex: Int
) : PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    var onSelect: ((Int) -> Unit)? = null

    private var selectedView: View? = null
    private var dismissing = false
    private val binding: PopupFindGameFilterBinding

    init {
        binding = PopupFindGameFilterBinding.inflate(LayoutInflater.from(anchorView.context))
        contentView = binding.root

        val spacing = DensityUtil.dpToPx(anchorView.context, 10f).toInt()
        val displayMetrics = DisplayMetrics().also { anchorView.display.getRealMetrics(it) }
        // Three chips share the width left after 60dp. For example, on a 1080 px screen where
        // dpToPx turns 60dp into 180 px, each chip is (1080 - 180) / 3 = 300 px.
        val tagWidth = (displayMetrics.widthPixels - DensityUtil.dpToPx(anchorView.context, 60f).toInt()) / 3
        // The -1 entry stands for "all"
        addTagView(binding.lwlClassify, -1, "全部", tagWidth, spacing)
        // Chips after the -1 chip follow the map's iteration order.
        tags.forEach { (key, label) -> addTagView(binding.lwlClassify, key, label, tagWidth, spacing) }
    }

    private fun addTagView(
        container: ViewGroup,
        filterValue: Int,
        label: String,
        width: Int,
        margin: Int
    ) {
        // Attaching to the container makes the inflated view carry the container's layout params,
        // which the cast below relies on.
        val tagView = FindGameFilterPopupBinding.inflate(LayoutInflater.from(container.context), container, true).root
        tagView.text = label

        val params = tagView.layoutParams as LineWrapLayout.LayoutParams
        params.width = width
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.bottomMargin = margin
        tagView.layoutParams = params

        tagView.setOnClickListener { onTabClicked(tagView, filterValue, it) }

        // If no value matches selectedIndex, no chip starts selected and selectedView stays null.
        if (filterValue == selectedIndex) {
            tagView.isSelected = true
            selectedView = tagView
        }
    }

    private fun onTabClicked(tab: TextView, filterValue: Int, v: View) {
        // A click on another chip clears the old one, and a second click on the selected chip
        // toggles it off, so at most one chip is selected.
        if (tab != selectedView) {
            selectedView?.isSelected = false
        }
        tab.isSelected = !tab.isSelected
        selectedView = tab
        // Deselecting a tag reports -1
        onSelect?.invoke(if (!tab.isSelected) -1 else filterValue)
    }

    override fun dismiss() {
        dismissing = true

        val animation = createSlideAnimation(0f, -1f)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            // The overlay is hidden and the flag cleared only once the slide-up finishes; only
            // then does the window really close.
            override fun onAnimationEnd(animation: Animation?) {
                overlayView.visibility = View.GONE
                dismissing = false
                super@TagFilterPopup.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        contentView.startAnimation(animation)
    }

    fun isDismissing(): Boolean = dismissing

    fun showAtAnchor() {
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)

        // The popup's top sits at the anchor's top on screen, with x fixed at 0 because the width
        // matches the parent.
        overlayView.visibility = View.VISIBLE
        contentView.startAnimation(createSlideAnimation(-1f, 0f))
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, anchorLocation[1])
    }

    fun dismissNow() {
        // Skips the animation and leaves the overlay visibility and the dismissing flag untouched.
        super.dismiss()
    }

    private fun createSlideAnimation(fromYDelta: Float, toYDelta: Float): Animation {
        // The deltas are fractions of the content's own height, so -1 places it one full height
        // above its resting position.
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta
        ).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
        }
    }
}
