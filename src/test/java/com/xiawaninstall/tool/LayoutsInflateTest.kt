package com.xiawaninstall.tool

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * Every layout of src/main/res/layout inflates under the app's theme (a view class that is missing
 * or of the wrong kind fails), and every view binding of app.ui.binding finds the views it needs.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {
    @Test
    fun everyLayoutAndViewBindingInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val failures = ArrayList<String>()
        // The path is relative to the working directory, so the test runs from the module root.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        for (name in names) {
            val id = R.layout::class.java.getField(name).getInt(null)
            try {
                val parser = activity.resources.getLayout(id)
                // Moves to the root element so its tag name is known; inflate reads the layout
                // again by id.
                while (parser.next() != XmlPullParser.START_TAG) Unit
                // a <merge> root inflates into its parent only
                inflater.inflate(id, FrameLayout(activity), parser.name == "merge")
            } catch (e: Exception) {
                // Failures are collected, not thrown, so one run lists every broken layout.
                failures += "$name: $e"
            }
        }
        // Compiled binding classes are read from target/classes, so a build must come first; names
        // with '$' are nested classes.
        val bindings = File("target/classes/app/ui/binding").list()!!.filter { !it.contains('$') }
        for (file in bindings.sorted()) {
            val binding = Class.forName("app.ui.binding." + file.removeSuffix(".class"))
            try {
                // A class with neither inflate method is not checked.
                binding.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 3 }
                    ?.invoke(null, inflater, FrameLayout(activity), false)
                    // bindings of <merge> layouts take the parent alone
                    ?: binding.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 2 }
                        ?.invoke(null, inflater, FrameLayout(activity) as ViewGroup)
            } catch (e: Exception) {
                // invoke wraps what inflate threw; the cause is the real error.
                failures += "${binding.simpleName}: ${e.cause ?: e}"
            }
        }
        // Comparing with an empty list prints every failure in the message.
        assertEquals(emptyList<String>(), failures)
    }
}
