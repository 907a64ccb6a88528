/*
 * At xxhdpi the density is 3, so 10 dp is 30 px; with a font scale of 1.5, 10 sp is 10 × 3 × 1.5 =
 * 45 px.
 */
package e.a.a.launcher

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class DensityUtilTest {
    @Test
    fun dpFollowsDensityAndSpAlsoFontScale() {
        RuntimeEnvironment.setFontScale(1.5f)
        val context = RuntimeEnvironment.getApplication()
        assertEquals(30f, DensityUtil.dpToPx(context, 10f), 0.001f)
        assertEquals(45f, DensityUtil.spToPx(context, 10f), 0.001f)
    }
}
