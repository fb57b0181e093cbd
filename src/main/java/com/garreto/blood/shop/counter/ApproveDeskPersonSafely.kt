package com.garreto.blood.shop.counter

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// Runs the approval so that it completes even if the calling scope is cancelled.
internal suspend fun approveDeskPersonSafely(session: DeskSession, chosen: DeskPerson, pin: String) =
    withContext(NonCancellable) { approveDeskPerson(session, chosen, pin) }
