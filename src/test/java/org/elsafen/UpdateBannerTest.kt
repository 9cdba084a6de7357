/*
 * Checks the update banner on the results page. `resultsPageWith` starts `StubEngines` with a
 * given latest release, points a fresh `SearchServer` at it and fetches one search page. It then
 * stops both and clears the property, so each call sees only its own feed. The test turns the
 * update check on around both calls and off afterwards, because preferences persist across tests.
 */
package org.elsafen

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.elsafen.server.SearchServer
import org.elsafen.stubs.StubEngines
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** The results page's update banner, fed by the stand-in's release feed (the app is 1.0.0). */
@RunWith(RobolectricTestRunner::class)
class UpdateBannerTest {
    private val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()

    private fun resultsPageWith(release: String): String {
        val stub = StubEngines.start(latestRelease = release)
        System.setProperty("elsafen.endpoints", stub.baseUrl)
        val server = SearchServer(userPreferences = app.preferences, updateBanner = app.updateCheck::banner, appContext = app)
        try {
            // `start()` with no argument returns the port it bound, which goes straight into the
            // request address.
            return URL("http://127.0.0.1:${server.start()}/search?q=coffee").readText()
        } finally {
            server.stop(); stub.stop(); System.clearProperty("elsafen.endpoints")
        }
    }

    @Test
    fun onlyANewerReleaseShowsTheBanner() {
        runBlocking { app.preferences.setUpdateCheckEnabled(true) }
        try {
            // Compared part by part, a minor version of 10 is newer than 0, so the banner names
            // the release.
            assertTrue(resultsPageWith("1.10.0").contains("ElsaFen 1.10.0 is available."))
            // An older release must leave out the banner text entirely.
            assertFalse(resultsPageWith("0.9.9").contains("is available."))
        } finally {
            runBlocking { app.preferences.setUpdateCheckEnabled(false) }
        }
    }
}
