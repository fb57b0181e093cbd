/*
 * Wraps one "resume" control call for a fixed doctor and chamber as a suspend lambda.
 */
package com.garreto.blood.doctor.appointment

/** Sends the `resume` queue control. */
class ResumeQueueAction(
    private val doctorUid: String,
    private val chamber: QueueChamber,
) : suspend () -> Unit {
    override suspend fun invoke() { QueueApi.control(doctorUid, chamber, "resume") }
}
