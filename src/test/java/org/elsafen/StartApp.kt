/*
 * Runs the real app under Robolectric for manual use. It starts `StubEngines` and points the app
 * at it through the `elsafen.endpoints` system property. It then sets up `MainActivity`, starts
 * the service that the activity queued, prints the bound address, and keeps the main looper
 * turning until the thread is interrupted.
 */
package org.elsafen

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.stubs.StubEngines
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app in Robolectric beside the stand-in engines and serves until interrupted (see README). */
object StartApp {
    /** Nested, so `mvn test` (which skips nested classes) never runs it unasked. */
    @RunWith(RobolectricTestRunner::class)
    class Run {
        @Test
        fun serve() {
            // The app builds its providers on first use, after this.
            System.setProperty("elsafen.endpoints", StubEngines.start().baseUrl)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // `requireNotNull` fails the run if the activity did not start the service during
            // setup.
            val intent = requireNotNull(shadowOf(activity.application).nextStartedService)
            Robolectric.buildService(SearchService::class.java, intent).create().startCommand(0, 1)
            // Blocks until the service publishes a `Running` state, then takes its port.
            val port = runBlocking { SearchService.state.filterIsInstance<ServiceState.Running>().first().port }
            println("ElsaFen: http://127.0.0.1:$port/")
            while (!Thread.interrupted()) {
                // Robolectric's main looper only runs what was posted to it when told to.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // The sleep keeps the loop from spinning. Each pass advances the looper clock by
                // the same 50 ms that it waits in real time.
                Thread.sleep(50)
            }
        }
    }
}
