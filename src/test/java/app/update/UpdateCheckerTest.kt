package app.update

import app.download.task.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Needs the stub server (stubs/server), which serves the update config at the app's https URL. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Test
    fun theConfigsNewerVersionIsOfferedAndOnlyANewerVersionIs() {
        val offers = ArrayList<Boolean>()
        // Each check appends whether the version it read is newer than the app's.
        val checker = UpdateChecker { _, _, newer -> offers += newer }
        // the constructor's own check reads the stub server's config (2.9.2; the app is 2.9.1)
        waitUntil { offers.isNotEmpty() }
        assertEquals(listOf(true), offers)
        val info = checker.updateInfo
        assertEquals(listOf("2.9.2", "https://d1.cdn.example/files/", "xiawan_2.9.2.apk"), listOf(info.version, info.url, info.name))

        offers.clear()
        for (version in listOf("2.9.0", "2.9.1", "2.10.0", "2.9.1.1", "2.9.1-beta")) {
            checker.parseUpdateXml("<update><version>$version</version></update>")
            checker.compareVersionAndNotify()
        }
        assertEquals(listOf(false, false, true, true, false), offers)
    }
}
