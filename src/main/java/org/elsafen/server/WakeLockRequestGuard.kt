package org.elsafen.server

import org.elsafen.service.WorkLock

/** Holds the work lock for the duration of one request and releases it afterwards. */
class WakeLockRequestGuard(
    private val lock: WorkLock,
    private val timeoutMs: Long = 60_000L,
) : RequestWakeGuard {
    override suspend fun <T> aroundRequest(block: suspend () -> T): T {
        // Acquired before the try, so release runs only after a successful acquire.
        lock.acquire(timeoutMs)
        return try {
            block()
        } finally {
            // Runs even when the block throws.
            lock.release()
        }
    }
}
