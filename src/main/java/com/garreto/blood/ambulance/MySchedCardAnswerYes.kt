package com.garreto.blood.ambulance

// Accepts the schedule, sending its quoted fare with the answer.
suspend fun mySchedCardAnswerYes(s: AmbSched) {
    // Suspends until the answer call returns, so it must run inside a coroutine.
    AmbSchedApi.answer(s.id, true, s.fare)
}
