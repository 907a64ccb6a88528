/*
 * Checks that MiddleActivity turns a LinkedME link's properties into extras on an intent for
 * MainActivity and then finishes. Without the link extra, it starts nothing and still finishes.
 */
package com.jaldevex.install

import android.content.Intent
import com.jaldevex.install.ui.MainActivity
import com.microquation.linkedme.android.util.LinkProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiddleActivityTest {
    @Test
    fun aLinkIsRelayedToMainActivityWithTheGameExtrasAndNoLinkRelaysNothing() {
        // The parameter keys are renamed on the way: title becomes name, androiddown becomes
        // downurl, format becomes filetype and logo becomes img; id keeps its key.
        val params = hashMapOf("title" to "龙域传说", "androiddown" to "https://d1.cdn.example/files/dragon_legend.apk",
            "id" to "1004", "format" to "apk", "logo" to "https://d1.cdn.example/img/96x96/1004.png", "android_size" to "")
        // The activity reads the link from the extra "lmLinkProperties".
        val link = Intent().putExtra("lmLinkProperties", LinkProperties("share", params, "https://lkme.cc/x"))
        val middle = Robolectric.buildActivity(MiddleActivity::class.java, link).setup().get()
        val main = shadowOf(middle).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(listOf("龙域传说", "https://d1.cdn.example/files/dragon_legend.apk", "1004", "apk", "https://d1.cdn.example/img/96x96/1004.png"),
            listOf("name", "downurl", "id", "filetype", "img").map { main.getStringExtra(it) })
        // The empty android_size adds no filesize extra.
        assertTrue(!main.hasExtra("filesize") && middle.isFinishing)

        // This launch carries no extras at all.
        val bare = Robolectric.buildActivity(MiddleActivity::class.java).setup().get()
        assertNull(shadowOf(bare).nextStartedActivity)
        assertTrue(bare.isFinishing)
    }
}
