package com.garreto.blood.doctor.appointment

/** Makes [row] the current patient via the `set` queue control. */
class SetQueueAction(
    private val doctorUid: String,
    private val chamber: QueueChamber,
    private val row: QueueRow,
) : suspend () -> Unit {
    /**
     * Only this control also passes row.id, naming the patient to make current.
     */
    override suspend fun invoke() { QueueApi.control(doctorUid, chamber, "set", row.id) }
}
