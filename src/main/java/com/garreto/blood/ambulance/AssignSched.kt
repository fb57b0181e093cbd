package com.garreto.blood.ambulance

/**
 * Assigns the schedule to the user with the given id.
 */
internal suspend fun assignSched(s: AmbSched, uid: String) { AmbSchedApi.assign(s.id, uid) }
