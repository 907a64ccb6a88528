/*
 * Pins the string helpers of ApiUrls: size formatting and parsing, and URL builders whose query
 * values are read back with android.net.Uri, which needs Robolectric's runner to work in a JVM
 * test.
 */
package app.network

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiUrlsTest {
    @Test
    fun sizesFormatInTheLargestUnitAndParseBack() {
        // Zero prints as "0B" with no decimals; every other size uses two decimals.
        assertEquals("0B", ApiUrls.formatSize(0.0))
        assertEquals("512.00B", ApiUrls.formatSize(512.0))
        assertEquals("1.50KB", ApiUrls.formatSize(1536.0))
        assertEquals("25.00MB", ApiUrls.formatSize(25.0 * 1024 * 1024))
        // 1.2 × 1024³ bytes is shown in GB.
        assertEquals("1.20GB", ApiUrls.formatSize(1.2 * 1024 * 1024 * 1024))
        assertEquals(1536.0, ApiUrls.parseSize("1.5KB"), 0.0)
        // The number and unit are found even inside surrounding text.
        assertEquals(25.0 * 1024 * 1024, ApiUrls.parseSize("大小：25.00MB"), 0.0)
        // Text with no size, and null, both parse to 0.
        assertEquals(0.0, ApiUrls.parseSize("unknown"), 0.0)
        assertEquals(0.0, ApiUrls.parseSize(null), 0.0)
    }

    @Test
    fun searchUrlEncodesTheKeywordAndAddsTheChannelOnlyWhenGiven() {
        // The space and the & must be encoded for the keyword to come back whole.
        val url = Uri.parse(ApiUrls.searchUrl("王者 荣耀&", 2, "emulator"))
        assertEquals("王者 荣耀&", url.getQueryParameter("keyword"))
        assertEquals("2", url.getQueryParameter("page"))
        assertEquals("emulator", url.getQueryParameter("channel"))
        // Without a channel, the parameter is left out entirely.
        assertEquals(null, Uri.parse(ApiUrls.searchUrl("a", 1, null)).getQueryParameter("channel"))
    }

    @Test
    fun accountUrlsCarryEncodedValues() {
        // The token's +, / and = survive encoding.
        val bind = Uri.parse(ApiUrls.bindMobileUrl("t+k/=", "13800000000", "1234"))
        assertEquals("/feedearn/bindmobile", bind.path)
        assertEquals("t+k/=", bind.getQueryParameter("token"))
        assertEquals("1234", bind.getQueryParameter("mobilecode"))
        val register = Uri.parse(ApiUrls.registerUrl("1700000000", "13800000000", "user", "p&w", 1, "5678", "android", "sig"))
        assertEquals("registerWithYzmAndUserName", register.getQueryParameter("action"))
        assertEquals("p&w", register.getQueryParameter("passwd"))
        assertEquals("5678", register.getQueryParameter("yzm"))
    }
}
