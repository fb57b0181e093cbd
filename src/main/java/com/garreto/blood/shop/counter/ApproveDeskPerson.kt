/*
 * Approves the chosen person's staff id on the session with the given pin.
 */
package com.garreto.blood.shop.counter

internal suspend fun approveDeskPerson(session: DeskSession, chosen: DeskPerson, pin: String) =
    session.approve(chosen.staffId, pin)
