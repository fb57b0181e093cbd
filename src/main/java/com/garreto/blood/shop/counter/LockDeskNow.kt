package com.garreto.blood.shop.counter

/** Locks the current desk session. */
suspend fun lockDeskNow() {
    // Suspends until the lock call returns, so callers must run inside a coroutine.
    Desk.session.lock("lock")
}
