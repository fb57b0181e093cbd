/*
 * Sorts a call into one of five display kinds from its direction, state and signs of being
 * answered, checking live states before direction.
 */
package com.garreto.blood.work

/** Classifies a call for display. */
object HubCalls {
    const val IN = "in"
    const val OUT = "out"
    const val MISSED = "missed"
    const val NO_ANSWER = "noanswer"
    const val LIVE = "live"

    /**
     * Any one sign counts as answered: an answer time, a positive duration, or the "accepted"
     * state.
     */
    fun answered(c: HubCall) = c.answeredAt != null || c.durationSec > 0 || c.state == "accepted"

    fun kind(c: HubCall): String = when {
        // This branch runs before direction is checked, so an accepted call shows as LIVE rather
        // than IN or OUT.
        c.state == "ringing" || c.state == "accepted" -> LIVE
        c.dir == "out" -> if (answered(c)) OUT else NO_ANSWER
        else -> if (answered(c)) IN else MISSED
    }
}
