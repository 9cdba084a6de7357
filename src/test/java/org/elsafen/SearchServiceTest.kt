/*
 * Starts `SearchService` from the same intent the app sends, waits for its published `Running`
 * state and checks that the server answers on that port. It then fires the single action on the
 * foreground notification and expects the service to stop itself. After destroy, the state must be
 * back to `Stopped` and the port must refuse connections.
 */
package org.elsafen

import androidx.test.core.app.ApplicationProvider
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The foreground service started as Android would start it. */
@RunWith(RobolectricTestRunner::class)
class SearchServiceTest {
    @Test
    fun servesOnThePublishedPortAndStopsFromTheNotification() {
        val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()
        SearchService.start(app)
        // `nextStartedService` is the intent queued by `SearchService.start`, so building the
        // service from it runs the real start path.
        val service = Robolectric.buildService(SearchService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // The port is known only once the service reports `Running`; the timeout fails the test
        // instead of hanging.
        val running = runBlocking { withTimeout(10_000) { SearchService.state.first { it is ServiceState.Running } } }
        val port = (running as ServiceState.Running).port
        assertEquals("ok", URL("http://127.0.0.1:$port/ok").readText())

        // The notification's Stop action is what a user taps.
        val stop = shadowOf(service.get()).lastForegroundNotification.actions.single().actionIntent
        // `savedIntent` is the intent inside the action's `PendingIntent`, delivered here as a
        // second start command.
        service.withIntent(shadowOf(stop).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertEquals(ServiceState.Stopped, SearchService.state.value)
        // The `Socket` constructor connects at once, so a closed listener makes it throw.
        assertThrows(java.io.IOException::class.java) { Socket("127.0.0.1", port).close() }
    }
}
