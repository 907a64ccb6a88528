package com.jaldevex.install.ui.home.h5game

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.widget.RecommendLine
import com.xiawaninstall.tool.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5DetailActivityTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    @Test
    fun explore() {
        prepareDownloads()
        val intent = Intent(RuntimeEnvironment.getApplication(), H5DetailActivity::class.java).putExtra("type", 1).putExtra("id", "5004")
        val a = Robolectric.buildActivity(H5DetailActivity::class.java, intent).setup().get()
        runUntil { a.requireViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        idle(1500)
        println("name=" + a.requireViewById<TextView>(R.id.tv_name).text + " type=" + a.requireViewById<TextView>(R.id.tv_type).text + " score=" + a.requireViewById<TextView>(R.id.tv_score).text)
        println("intro=" + a.requireViewById<TextView>(R.id.tv_introduction).text)
        val pics = a.requireViewById<RecyclerView>(R.id.rv_picture)
        println("pics=" + pics.adapter?.itemCount + " children=" + pics.childCount)
        println("progress=" + a.findViewById<View>(R.id.fl_late_init_progress))
        val rl = a.requireViewById<RecommendLine>(R.id.rl_recommend)
        val list = rl.findViewById<RecyclerView>(R.id.rv_recommend)!!
        println("recommend=" + list.adapter?.itemCount + " children=" + list.childCount)
        val hot = a.requireViewById<RecommendLine>(R.id.rl_hot).findViewById<RecyclerView>(R.id.rv_recommend)!!
        println("hot=" + hot.adapter?.itemCount + " children=" + hot.childCount)
        if (list.childCount > 0) { list.getChildAt(0).performClick(); shadowOf(a).nextStartedActivity.let { println("rec click " + it + " " + it?.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) }) } }
        if (pics.childCount > 0) { pics.getChildAt(0).performClick(); println("pic click " + shadowOf(a).nextStartedActivity) }
        a.requireViewById<View>(R.id.tv_start).performClick()
        val web = shadowOf(a).nextStartedActivity
        println("start=" + web)
        val w = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        println("web url=" + shadowOf(w.requireViewById<android.webkit.WebView>(R.id.wv_content)).lastLoadedUrl)
    }
}
