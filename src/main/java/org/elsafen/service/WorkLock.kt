/*
 * Keeps the CPU awake during a request through one reference-counted partial wake lock: every
 * acquire, which also carries a timeout, needs its own release before the lock is let go.
 */
package org.elsafen.service

import android.content.Context
import android.os.PowerManager

/** A partial wake lock held while the server answers a request, so the CPU stays up. */
class WorkLock(context: Context) {
    private val lock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ElsaFen:request")
        .apply { setReferenceCounted(true) }

    fun acquire(timeoutMs: Long) = lock.acquire(timeoutMs)

    fun release() {
        // A lock that already timed out is no longer held, and releasing it would throw.
        if (lock.isHeld) lock.release()
    }
}
