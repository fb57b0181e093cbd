package com.garreto.blood.doctor.appointment

// The pending key for one today-surface control, per (op, chamber, row).
object QueueBusy {
    /**
     * A null row leaves the last segment empty, so a chamber-level key ends in ':'. The lowercased
     * op name keeps keys for different ops apart.
     */
    fun key(op: TodayOp, c: QueueChamber, row: QueueRow?): String =
        "${op.name.lowercase()}:${c.chamberKey}:${row?.id.orEmpty()}"
}
