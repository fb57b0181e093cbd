package com.garreto.blood.ambulance

// Declines the schedule; no fare is sent.
suspend fun mySchedCardAnswerNo(s: AmbSched) {
    // false marks the decline; null fills the fare slot that acceptance uses.
    AmbSchedApi.answer(s.id, false, null)
}
