package org.elsafen

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.elsafen.stubs.StubEngines
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's update banner, fed by the stand-in's release feed (the app is 1.0.0). */
@RunWith(RobolectricTestRunner::class)
class UpdateBannerTest {
    @Test
    fun onlyANewerReleaseGivesTheBanner() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()
        val cases = listOf("1.10.0" to true, "0.9.9" to false, "1.0.0" to false)
        app.preferences.setUpdateCheckEnabled(true)
        try {
            for ((release, newer) in cases) {
                val stub = StubEngines.start(latestRelease = release)
                System.setProperty("elsafen.endpoints", stub.baseUrl)
                val page = "https://github.com/elsafen/elsafen/releases/tag/v$release"
                assertEquals(release, (release to page).takeIf { newer }, app.updateBanner())
                stub.stop()
            }
            // Switched off, not even a newer release is asked for.
            app.preferences.setUpdateCheckEnabled(false)
            assertEquals(null, app.updateBanner())
        } finally {
            System.clearProperty("elsafen.endpoints")
            app.preferences.setUpdateCheckEnabled(false)
        }
    }
}
