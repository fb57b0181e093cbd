/*
 * Wraps one "start" control call for a fixed doctor and chamber as a suspend lambda.
 */
package com.garreto.blood.doctor.appointment

/** Sends the `start` queue control. */
class StartQueueAction(
    private val doctorUid: String,
    private val chamber: QueueChamber,
) : suspend () -> Unit {
    override suspend fun invoke() { QueueApi.control(doctorUid, chamber, "start") }
}
