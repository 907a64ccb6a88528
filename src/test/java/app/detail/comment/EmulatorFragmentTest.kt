package app.detail.comment

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmulatorFragmentTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    fun dump(list: RecyclerView) {
        println("count=" + list.adapter?.itemCount + " children=" + list.childCount)
        for (i in 0 until list.childCount) println("  " + list.getChildAt(i).findViewById<TextView>(R.id.tv_name)?.text + " | " + list.getChildAt(i).findViewById<TextView>(R.id.tv_type_and_size)?.text + " | " + list.getChildAt(i).findViewById<TextView>(R.id.tv_download)?.text)
    }
    @Test
    fun explore() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.tv_tab_emulator).performClick()
        val frag = activity.supportFragmentManager.findFragmentByTag("tab2")!!
        val pager = frag.requireView().requireViewById<ViewPager2>(R.id.vp_game)
        runUntil { pager.adapter != null }
        println("pages=" + pager.adapter!!.itemCount)
        idle(2000)
        val lists = { frag.childFragmentManager.fragments.map { it as EmulatorListFragment } }
        println("children=" + lists().size)
        val l0 = lists()[0].requireView().requireViewById<RecyclerView>(R.id.rv_list)
        dump(l0)
        println("badge=" + frag.requireView().requireViewById<View>(R.id.tv_download_number).visibility)
        // tab click
        val ind = frag.requireView().requireViewById<MagicIndicator>(R.id.mi_type)
        println("indicator children=" + ind.childCount)
        pager.currentItem = 2
        idle(2000)
        for (f in lists()) { println("frag " + f.arguments?.getString("typeKey")); f.view?.findViewById<RecyclerView>(R.id.rv_list)?.let { dump(it) } }
        // download in list 0
        l0.getChildAt(0).requireViewById<View>(R.id.tv_download).performClick()
        println("toast=" + ShadowToast.getTextOfLatestToast())
        idle(3000)
        dump(l0)
        println("badge=" + frag.requireView().requireViewById<View>(R.id.tv_download_number).visibility + " " + frag.requireView().requireViewById<TextView>(R.id.tv_download_number).text)
        l0.getChildAt(0).requireViewById<View>(R.id.tv_download).performClick()
        idle(3000)
        println("started=" + shadowOf(activity).nextStartedActivity)
        println("dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }
}
