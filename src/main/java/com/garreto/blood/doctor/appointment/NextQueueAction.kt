/*
 * Wraps one "next" control call for a fixed doctor and chamber as a suspend lambda.
 */
package com.garreto.blood.doctor.appointment

/** Sends the `next` queue control. */
class NextQueueAction(
    private val doctorUid: String,
    private val chamber: QueueChamber,
) : suspend () -> Unit {
    override suspend fun invoke() { QueueApi.control(doctorUid, chamber, "next") }
}
