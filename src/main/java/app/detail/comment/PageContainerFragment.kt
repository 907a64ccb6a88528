/*
 * Hosts a home child fragment and passes lifecycle and touch events to it. When the view is
 * created, and each time the fragment is shown again, the first child fragment gets onPrepared().
 * Touch events go to that child first and reach the base handling only if the child does not
 * consume them.
 */
package app.detail.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.ui.base.LateInitFragment
import app.ui.base.TouchFragment
import app.ui.binding.GameHomeBinding

class PageContainerFragment : TouchFragment() {
    private val binding by lazy { GameHomeBinding.inflate(layoutInflater) }
    private var homeFragment: LateInitFragment? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshHome()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        refreshHome()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A null result, when no child is attached, lets the event fall through to the base
        // handling.
        if (getHomeFragment()?.onTouchEvent(event) == true) {
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun refreshHome() {
        getHomeFragment()?.onPrepared()
    }

    // The first child fragment, cached after the first lookup
    private fun getHomeFragment(): LateInitFragment? {
        homeFragment?.let { return it }
        childFragmentManager.fragments.firstOrNull()?.let {
            // The first child must be a LateInitFragment or this cast throws; once a child is
            // cached, later changes to the children are not picked up.
            homeFragment = it as LateInitFragment
            return homeFragment
        }
        return null
    }

    private fun setupView() {

    }

    companion object {
    }
}
