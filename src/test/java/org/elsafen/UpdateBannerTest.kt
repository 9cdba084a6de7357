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
    private val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()

    private fun bannerFor(release: String) = runBlocking {
        val stub = StubEngines.start(latestRelease = release)
        System.setProperty("elsafen.endpoints", stub.baseUrl)
        try { app.updateCheck.banner() } finally { stub.stop(); System.clearProperty("elsafen.endpoints") }
    }

    @Test
    fun onlyANewerReleaseGivesTheBanner() {
        runBlocking { app.preferences.setUpdateCheckEnabled(true) }
        try {
            assertEquals("1.10.0" to "https://github.com/elsafen/elsafen/releases/tag/v1.10.0", bannerFor("1.10.0"))
            assertEquals(null, bannerFor("0.9.9"))
        } finally {
            runBlocking { app.preferences.setUpdateCheckEnabled(false) }
        }
    }
}
