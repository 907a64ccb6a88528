package app.detail.comment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmulatorNavTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    @Test
    fun explore() {
        prepareDownloads()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = EmulatorFragment().apply { arguments = Bundle().apply { putString("nav2", "GBA") } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        val pager = frag.requireView().requireViewById<ViewPager2>(R.id.vp_game)
        runUntil { pager.adapter != null }
        idle(1500)
        println("current=" + pager.currentItem)
        val f = frag.childFragmentManager.fragments.map { it as EmulatorListFragment }.first { it.arguments?.getString("typeKey") == "2" }
        val rv = f.requireView().requireViewById<RecyclerView>(R.id.rv_list)
        for (i in 0 until rv.childCount) println(rv.getChildAt(i).findViewById<TextView>(R.id.tv_name)?.text)
        // retry path
        println("badge=" + frag.requireView().requireViewById<View>(R.id.tv_download_number).visibility)
    }
}
