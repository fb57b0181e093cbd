/*
 * invoke() locks the session with "switch" inside NonCancellable, so cancelling the caller cannot
 * interrupt the lock.
 */
package com.garreto.blood.shop.counter

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class DeskScreenSwitchLambda(private val session: DeskSession) {
    suspend fun invoke() {
        withContext(NonCancellable) { session.lock("switch") }
    }
}
